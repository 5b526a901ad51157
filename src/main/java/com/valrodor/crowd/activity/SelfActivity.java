/*
 * Collects a real name, an ID number and two cropped photos, then opens SelfWindowActivity with
 * all four values. Each image view opens a CameraUtil dialog. onActivityResult sends camera or
 * gallery results to a crop. Each crop result is decoded into a bitmap, shown in its view, and
 * kept as a Base64 string in idcardHand or idcardFront. The OK button saves the typed text through
 * SharedUtil and only moves on when all four values are non-empty.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrodor.crowd.R;
import com.valrodor.crowd.utils.CameraUtil;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.Utils;

public class SelfActivity extends BaseActivity {

	private EditText usernmae_edit;
	private EditText idCard_edit;
	private String realName;
	private Context context;
	private String idcard;
	private ImageView self_1;
	private ImageView self_2;
	/**
	 * Base64 of the compressed crop shown in self_1. It is null until a crop under code 300
	 * succeeds and goes back to null if that step throws; idcardFront does the same for self_2 and
	 * code 301.
	 */
	private String idcardHand;
	private String idcardFront;
	private Bitmap login_cameraBitmap;
	private Bitmap login_cameraBitmap1;

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self);
		context = this;
		initView();
	}

	private void initView() {
		self_1 = (ImageView) findViewById(R.id.idCard);
		self_2 = (ImageView) findViewById(R.id.idd);
		usernmae_edit = (EditText) findViewById(R.id.usernmae_edit);
		idCard_edit = (EditText) findViewById(R.id.idCard_edit);

	}
	
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.bt_self_back:
			this.finish();
			break;
		case R.id.idCard:
			CameraUtil.cameraDialog(this);
			break;
		case R.id.idd:
			CameraUtil.cameraDialog1(this);
			break;
		case R.id.bt_self_ok:
			// The name and ID number are saved before the check below, so even a rejected submit
			// replaces the stored values, including with empty strings.
			realName = usernmae_edit.getText().toString();
			SharedUtil.setString(context, "realname", realName);
			idcard = idCard_edit.getText().toString();
			SharedUtil.setString(context, "IDCard", idcard);
			// TextUtils.isEmpty treats null and "" alike, so a photo that was never cropped, or
			// whose decoding threw, blocks the submit just as an empty text field does.
			if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idcard)
					&& !TextUtils.isEmpty(idcardHand)
					&& !TextUtils.isEmpty(idcardFront)) {
				Intent intent = new Intent(SelfActivity.this,
						SelfWindowActivity.class);
				intent.putExtra("realName", realName);
				intent.putExtra("idcard", idcard);
				intent.putExtra("idcardHand", idcardHand);
				intent.putExtra("idcardFront", idcardFront);
				startActivity(intent);
			} else {
				Utils.showMessage(this, "请完善信息");
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Codes 100 and 101 are camera results read from the shared temp file, with or without an
		// intent. Codes 200 and 201 are picked images taken from data.getData(). Each one hands off
		// to a crop that reports back as 300 or 301.
		case 100:
			if (resultCode == RESULT_OK) {
				// 删除上一次存储的照片
				CameraUtil.self_1.delete();
				Uri uri = Uri.fromFile(CameraUtil.tempfile);
				Uri output = Uri.fromFile(CameraUtil.self_1);
				// The crop writes into self_1's file, which case 300 then tests with exists().
				// Deleting it first means a cancelled crop leaves no old file to be read as the
				// new photo.
				CameraUtil.crop(this, uri, output, 300);
			}
			break;
		case 101:
			if (resultCode == RESULT_OK) {
				CameraUtil.self_2.delete();
				Uri uri = Uri.fromFile(CameraUtil.tempfile);
				Uri output = Uri.fromFile(CameraUtil.self_2);
				CameraUtil.crop(this, uri, output, 301);
			}
			break;
		case 200:
			if (resultCode == RESULT_OK && data != null) {
				CameraUtil.self_1.delete();
				Uri uri = data.getData();
				Uri output = Uri.fromFile(CameraUtil.self_1);
				// The picked image's content Uri is cropped straight into the same file as a
				// camera shot, so both sources end in case 300.
				CameraUtil.crop(this, uri, output, 300);
			}
			break;
		case 201:
			if (resultCode == RESULT_OK && data != null) {
				CameraUtil.self_2.delete();
				Uri uri = data.getData();
				Uri output = Uri.fromFile(CameraUtil.self_2);
				CameraUtil.crop(this, uri, output, 301);
			}
			break;

		case 300:
			// An unreadable file leaves idcardHand at its previous value. An exception clears it, so
			// the form asks for the photo again instead of sending an old one.
			try {
				if (resultCode == RESULT_OK && data != null
						&& CameraUtil.self_1.exists()
						&& CameraUtil.self_1.canRead()) {
					login_cameraBitmap = CameraUtil
							.getBitmap(CameraUtil.self_1);
					self_1.setImageBitmap(login_cameraBitmap);
					// The bitmap is compressed before encoding. The resulting string is both the
					// value sent on and a copy stored under getPhoto1.
					idcardHand = CameraUtil.BitmapChangeBase64Code(CameraUtil
							.compressImage(login_cameraBitmap));
					SharedUtil.setString(this, "getPhoto1", idcardHand);
				}
			} catch (Exception e) {
				idcardHand = null;
			}
			break;
		case 301:
			try {
				// Same steps as case 300, but for the second view, self_2's file and idcardFront,
				// stored under getPhoto2.
				if (resultCode == RESULT_OK && data != null
						&& CameraUtil.self_2.exists()
						&& CameraUtil.self_2.canRead()) {
					login_cameraBitmap1 = CameraUtil
							.getBitmap(CameraUtil.self_2);
					self_2.setImageBitmap(login_cameraBitmap1);
					idcardFront = CameraUtil.BitmapChangeBase64Code(CameraUtil
							.compressImage(login_cameraBitmap1));
					SharedUtil.setString(this, "getPhoto2", idcardFront);
				}
			} catch (Exception e) {
				idcardFront = null;
			}
			break;
		default:
			break;
		}

	}
}
