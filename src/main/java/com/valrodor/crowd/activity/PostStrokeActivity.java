/*
 * Collects a trip to post (start place, destination, departure time, flight or train number and a
 * ticket photo) and hands all five to PlanOkActivity in an intent, then closes. The photo comes
 * from CameraUtil's dialog. onActivityResult sends the captured or picked image through
 * CameraUtil.crop with request code 300 into CameraUtil.ticket. The 300 branch reads that file,
 * compresses it and keeps it as Base64 text in phote_select. The Next button accepts the form only
 * when all four fields and that text are non-empty.
 */
package com.valrodor.crowd.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.CameraUtil;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 发布行程
 */
public class PostStrokeActivity extends BaseActivity {
	private Button bt_back;//返回
	private EditText et_form_place,et_to_place,//出发地点,目的地
	et_form_time,//出发时间
	et_number;//航班号，高铁

	private RelativeLayout rr_bag;//底图背景
	private Bitmap login_cameraBitmap;
	private Button bt_ok;//下一步
	private Button bt_upload;//上传
	private Context context = this;
	/**
	 * Base64 text of the compressed, cropped ticket photo; it stays null until the 300 crop result
	 * is read.
	 */
	private String phote_select;//选择相片
	private ImageView img_photo;//上传相片

	// 打开相册 的 requestCode
	public static final int SELECT_IMAGE = 100;
	// 提取所剪裁的区域 的 requestCode.
	public static final int CROP_IMAGE = 200;
	/**
	 * Serves both as the photo button, whose tap opens CameraUtil's dialog, and as the preview of
	 * the chosen ticket.
	 */
	private ImageView iv_post_stroke_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poststroke);
		context = this;
		initView();


	}
	private void initView() {
		et_form_place = (EditText) findViewById(R.id.stratSpace_edit);
		et_to_place = (EditText) findViewById(R.id.arrivalSpace_edit);
		et_form_time = (EditText) findViewById(R.id.stratTime_edit);
		et_number = (EditText) findViewById(R.id.et_postStroke_translation_number);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_ok = (Button) findViewById(R.id.bt_postStroke_ok);

		iv_post_stroke_image = (ImageView) findViewById(R.id.iv_post_stroke_image);
	}

	/**
	 * Dispatches by view id: back closes the screen, the image opens the camera dialog, and Next
	 * checks the form and forwards it.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.bt_postStroke_back:
				finish();
				break;
			case R.id.iv_post_stroke_image:
				CameraUtil.cameraDialog(this);
				break;
			case R.id.bt_postStroke_ok://下一步
				String FormPlace = et_form_place.getText().toString();
				String ToPlace = et_to_place.getText().toString();
				String FormTime = et_form_time.getText().toString();
				String TranslationNumber = et_number.getText().toString();
				// TextUtils.isEmpty treats null and "" alike, so a photo that was never cropped,
				// or whose read threw, blocks the form with the prompt to complete it.
				if (!TextUtils.isEmpty(FormPlace) && !TextUtils.isEmpty(ToPlace) && !TextUtils.isEmpty(FormTime)
						&& !TextUtils.isEmpty(TranslationNumber) && !TextUtils.isEmpty(phote_select)) {
					// The photo travels only as the Base64 string, and this screen finishes so
					// that back from PlanOkActivity does not return to it.
					Intent intent=new Intent(PostStrokeActivity.this,PlanOkActivity.class);
					intent.putExtra("FormPlace",FormPlace);
					intent.putExtra("ToPlace",ToPlace);
					intent.putExtra("FormTime",FormTime);
					intent.putExtra("TranslationNumber",TranslationNumber);
					intent.putExtra("phote_select",phote_select);
					startActivity(intent);
					finish();
				} else {
					Utils.showMessage(this, "请完善信息");
				}
				break;
		}
	}
	@Override
	public void handleMsg(Message msg) {

	}
// 提交行程
	private void submitTrip(final String FormPlace, final String ToPlace, final String TranslationNumber, final String FormTime,final String url) {
		String timeDate = TimeUtils.TimeData();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sendName", FormPlace);
		map.put("receiveName", ToPlace);
		map.put("timeStart", FormTime);
		map.put("flight", TranslationNumber);
		map.put("ticketOss", phote_select);
		map.put("time", timeDate);
		byte[] encryTrip = AESUtil.encrypt(JSONObject
				.toJSONString(map).getBytes(),
				SharedUtil.getString(this,"careteAesKey"));
		TCParameters params = new TCParameters();
		params.add("aes", Base64.encode(encryTrip));
		params.add("verApp", versionName);
		params.add("app", "com.valrodor.crowd");
		params.add("platform", "Android");
		params.add(SharedUtil.getString(this,"token"), SharedUtil.getString(this,"tokenValues"));
		getData(120, url, params, "POST");
	}
	/**
	 * Opens any app that returns an image, using SELECT_IMAGE as the request code; that branch
	 * then reads CameraUtil.tempfile, not the returned intent.
	 */
	public void SelectImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_IMAGE);
	}
	@TargetApi(17)
	private void blur(Bitmap bkg) {
		long startMs = System.currentTimeMillis();

		float radius = 20;

		Bitmap overlay = CameraUtil.small(bkg);
		Bitmap bmp = overlay.copy(overlay.getConfig(), true);
		final RenderScript rs = RenderScript.create(this);
		Allocation input = Allocation.createFromBitmap(rs, overlay, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		Allocation output = Allocation.createTyped(rs, input.getType());
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		script.setRadius(radius);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bmp);
		bmp = CameraUtil.big(bmp);
		rr_bag.setBackground(new BitmapDrawable(getResources(), bmp));
		rs.destroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three request codes are handled: SELECT_IMAGE, CROP_IMAGE, and 300 from CameraUtil.crop;
		// any other code is ignored.
		switch (requestCode) {
			case SELECT_IMAGE:
				// The camera writes CameraUtil.tempfile, the output it was given, and many cameras
				// then answer with no intent.
				if (resultCode == Activity.RESULT_OK) {
					// The camera's photo in CameraUtil.tempfile is cropped into CameraUtil.ticket,
					// which 300 reads.
					CameraUtil.ticket.delete();
					Uri orginalUri = Uri.fromFile(CameraUtil.tempfile);
					Uri cropUri = Uri.fromFile(CameraUtil.ticket);
					CameraUtil.crop(PostStrokeActivity.this, orginalUri, cropUri, 300);
					try {
						// Apart from the crop, the raw photo is shown at once as a preview and
						// saved under getPhoto, but phote_select is not set here.
						if (CameraUtil.tempfile.exists() && CameraUtil.tempfile.canRead()) {
							this.login_cameraBitmap = CameraUtil.getBitmap1(CameraUtil.tempfile);
							iv_post_stroke_image.setImageBitmap(login_cameraBitmap);
							String Phote = CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
							iv_post_stroke_image.setImageBitmap(CameraUtil.base64ToBitmap(Phote));
							SharedUtil.setString(PostStrokeActivity.this, "getPhoto", Phote);
						}
					} catch (Exception e) {
					}
				}

				break;
			case CROP_IMAGE:

					// A picked image arrives as a URI inside data, so this branch needs data and
					// sends that URI through the same crop into CameraUtil.ticket.
					if (resultCode == Activity.RESULT_OK&&data != null) {
					CameraUtil.ticket.delete();
					Uri orginalUri = data.getData();
					Uri cropUri = Uri.fromFile(CameraUtil.ticket);
					CameraUtil.crop(PostStrokeActivity.this, orginalUri, cropUri, 300);
				}
				break;
			// 300 is the request code passed to CameraUtil.crop. This is the only branch that
			// stores phote_select. An exception clears it, so the form asks for the photo again
			// instead of sending an old one.
			case 300://剪裁返回
				try {
					if (resultCode == Activity.RESULT_OK && data != null) {
						if (CameraUtil.ticket.exists() && CameraUtil.ticket.canRead()) {
							this.login_cameraBitmap = CameraUtil.getBitmap(CameraUtil.ticket);
							iv_post_stroke_image.setImageBitmap(login_cameraBitmap);
							// The preview shows the cropped bitmap as read, but the compressed
							// version is what gets encoded and stored, both in phote_select and
							// under getPhoto.
							String Phote = CameraUtil.BitmapChangeBase64Code(CameraUtil.compressImage(login_cameraBitmap));
							this.phote_select=Phote;
							SharedUtil.setString(PostStrokeActivity.this, "getPhoto", Phote);
						}
					}
				} catch (Exception e) {
					this.phote_select=null;
				}
				break;
		}

	}

	public void loadBitmap() {
		new OkHttpClient();

	}

	/**
	 * Asks the system crop action for a square 400 by 400 crop of the file at the given path,
	 * returned as data with request code CROP_IMAGE. That branch then crops the returned URI again
	 * through CameraUtil.
	 */
	public void cropImage(String CropFilePath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(CropFilePath)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_IMAGE);
	}

}
