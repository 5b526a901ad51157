/*
 * Shows the signed-in user's profile and lets the user change the avatar or sign out. On creation
 * it sends an info request, binds the views and shows any avatar cached under "headPhoto"; the
 * reply later fills in the name, number, ID and verified badge. Tapping the avatar goes through
 * CameraUtil's camera or gallery step and then its crop step in onActivityResult, ending in
 * uploadHead, while the exit button sends a logout request. Every request carries an encrypted
 * "aes" payload and the stored token parameter. Each reply handled in handleMsg stores the
 * returned cookie under "token" and "tokenValues" for the next call.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.LoadTokenEntity;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.entity.MeTokenEntity;
import com.valrodor.crowd.entity.NoticeEntity;
import com.valrodor.crowd.entity.UploadTokenEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.ACacheUtils;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.CameraUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;
import com.valrodor.crowd.view.CircleImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MeActivity extends BaseActivity {

	private TextView tv_me_name;
	private CircleImageView headPhoto;
	private TextView me_number;
	private TextView me_shenfen;
	private String finllyLogout;
	private Context mContext;
	private String head;
	/**
	 * The bitmap read from the cropped head file in case 300. It is shown and cached only after
	 * the upload reply succeeds.
	 */
	private Bitmap login_cameraBitmap;
	private ACacheUtils mCache;
	private String finllyInfo;
	private String finllyHead;
	private ImageView iv_me_vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		mContext = this;
		// mCache has to be set before read(), which looks up the cached avatar.
		mCache = ACacheUtils.get(mContext);
		// me() only sends the request. The views that its reply fills are bound by initView just
		// afterwards.
		me();
		initView();
		read();
	}

	private void me() {
		// Without a network only a message is shown and no request is sent; the other requests in
		// this class behave the same way.
		if (Utils.isNetworkAvailable(mContext)) {
			String timeDate = TimeUtils.TimeData();
			String url = getResources().getString(R.string.ccd_getInfo_url);
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", timeDate);
			try {
				byte[] encryInfo = AESFive.encrypt(JSONObject.toJSONString(map),
						SharedUtil.getString(mContext, "careteAesKey"));
				finllyInfo = Base64.encode(encryInfo);
				TCParameters param = new TCParameters();
				param.add("aes", finllyInfo);
				param.add("verApp", versionName);
				param.add("app", "com.valrodor.crowd");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(mContext, "token"), SharedUtil.getString(mContext, "tokenValues"));
				// Tag 100 matches the case in handleMsg that fills the profile views.
				getData(100, url, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Utils.showMessage(mContext, "请链接网络");
		}
	}

	private void initView() {
		headPhoto = (CircleImageView) findViewById(R.id.iv_me_head);
		tv_me_name = (TextView) findViewById(R.id.tv_me_name);
		me_number = (TextView) findViewById(R.id.me_number);
		me_shenfen = (TextView) findViewById(R.id.me_shenfen);
		iv_me_vip = (ImageView) findViewById(R.id.iv_me_vip);
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.ib_me_back:
			finish();
			break;
		case R.id.me_edit:
			startActivity(new Intent(this, SelfActivity.class));
			break;
		case R.id.iv_me_head:
			// The photo flow then continues in onActivityResult.
			CameraUtil.cameraDialog(this);
			break;
		case R.id.bt_me_exit:
			exit();
			break;
		default:
			break;
		}
	}

	private void exit() {
		if (Utils.isNetworkAvailable(mContext)) {

			// isLogined is cleared before the request goes out, so it stays false even if the
			// logout reply reports an error.
			SharedUtil.setBoolean(getApplicationContext(), "isLogined", false);
			String url = getResources().getString(R.string.ccd_logout_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", timeDate);
			try {
				byte[] encryLogout = AESFive.encrypt(JSONObject.toJSONString(map),
						SharedUtil.getString(getApplicationContext(), "careteAesKey"));
				finllyLogout = Base64.encode(encryLogout);
				TCParameters param = new TCParameters();
				param.add("aes", finllyLogout);
				param.add("verApp", versionName);
				param.add("app", "com.valrodor.crowd");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(getApplicationContext(), "token"),
						SharedUtil.getString(getApplicationContext(), "tokenValues"));
				// Tag 1001 matches the logout case in handleMsg. Any exception while building the
				// request is dropped, and nothing is sent.
				getData(1001, url, param, "POST");
			} catch (Exception e) {
			}

		} else {
			Utils.showMessage(mContext, "请链接网络");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of taking a photo, with or without an intent. Any earlier outfile is deleted, then
		// tempfile is cropped into outfile.
		case 100:
			if (resultCode == RESULT_OK) {
				CameraUtil.outfile.delete();
				Uri uri = Uri.fromFile(CameraUtil.tempfile);
				Uri output = Uri.fromFile(CameraUtil.outfile);
				// The 300 here matches the case below, which reads the cropped head file.
				CameraUtil.crop(this, uri, output, 300);
			}
			break;
		// A picked image arrives as the intent's URI and is cropped straight into CameraUtil.head.
		// A null intent is ignored.
		case 200:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					Uri output = Uri.fromFile(CameraUtil.head);
					CameraUtil.crop(this, uri, output, 300);
				}
			}
			break;
		case 300:
			try {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// Only an existing, readable head file is loaded and uploaded. Any
						// exception in this step is dropped, and nothing is uploaded.
						if (CameraUtil.head.exists() && CameraUtil.head.canRead()) {
							login_cameraBitmap = CameraUtil.getBitmap(CameraUtil.head);
							CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
							uploadHead();
						}
					}
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	private void uploadHead() {
		if (Utils.isNetworkAvailable(mContext)) {
			// The upload does not send login_cameraBitmap. It reloads the head file by path
			// through Utils.imageZoom and sends that bitmap's Base64 text in the "head" field,
			// alongside the time.
			String path = CameraUtil.head.toString();
			Bitmap smallBitmap = Utils.imageZoom(path);
			head = CameraUtil.BitmapChangeBase64Code(smallBitmap);
			String timeDate = TimeUtils.TimeData();
			String url = getResources().getString(R.string.ccd_uploadHead_url);
			Map<String, String> map = new HashMap<String, String>();
			map.put("head", head);
			map.put("time", timeDate);
			try {
				byte[] encryHead = AESFive.encrypt(JSONObject.toJSONString(map),
						SharedUtil.getString(mContext, "careteAesKey"));
				finllyHead = Base64.encode(encryHead);
				TCParameters param = new TCParameters();
				param.add("aes", finllyHead);
				param.add("verApp", versionName);
				param.add("app", "com.valrodor.crowd");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(mContext, "token"), SharedUtil.getString(mContext, "tokenValues"));
				// Tag 141 matches the avatar case in handleMsg.
				getData(141, url, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Utils.showMessage(mContext, "请链接网络");
		}
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 100:
			NoticeEntity infoEntity = GsonUtils.json2bean(msg.getData().getString("json"), NoticeEntity.class);
			// The outer result must be 1. Otherwise nothing is shown and the stored token stays as
			// it was.
			if (infoEntity.getResult() == 1) {
				try {
					String json = infoEntity.getAes();
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					MeTokenEntity vcEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8").trim()), MeTokenEntity.class);
					if (vcEntity.getResult() == 1) {
						SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
						// The name and phone come from storage, not from this reply: realname is
						// saved at login and phone by LoadingActivity.btnClick. Only the ID card
						// number is taken from the reply.
						tv_me_name.setText(SharedUtil.getString(mContext, "realname"));
						me_number.setText(SharedUtil.getString(mContext, "phone"));
						me_shenfen.setText(vcEntity.getIdcard());
						// Only "1" shows the auth_ok badge; any other value leaves the layout's
						// image.
						if(SharedUtil.getString(mContext, "verify").equals("1")){
							iv_me_vip.setImageResource(R.drawable.auth_ok);
						}
						// The avatar URL from the reply is kept under "HeadPath11", which logout
						// sets to null.
						SharedUtil.setString(mContext, "HeadPath11", vcEntity.getHead_oss());
					} else {
						SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
					}
					SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
					SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 141:
			/**
			 * 上传头像
			 */
			NoticeEntity upladHeadEntity = GsonUtils.json2bean(msg.getData().getString("json"), NoticeEntity.class);
			if (upladHeadEntity.getResult() == 1) {
				try {
					String json = upladHeadEntity.getAes();
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					UploadTokenEntity vcEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8").trim()), UploadTokenEntity.class);
					if (vcEntity.getResult() == 1) {
						SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);

						// 创建AsyncTask下载头像
						if (vcEntity.getHead_oss() != null) {
							new MyAsyncTask().execute(vcEntity.getHead_oss());
						}
						headPhoto.setImageBitmap(login_cameraBitmap);
						// Caching under "headPhoto" lets read() show this avatar the next time the
						// screen opens.
						mCache.put("headPhoto", login_cameraBitmap);

					} else {
						SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
						Utils.showMessage(mContext, vcEntity.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1001:
			LoadingEntity exitEntity = GsonUtils.json2bean(msg.getData().getString("json"), LoadingEntity.class);
			// Only result 1 clears the session data. Otherwise an error toast is shown and the
			// screen stays open, though exit() has already cleared isLogined.
			if (exitEntity.result == 1) {
				String aes = exitEntity.aes;
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(aes),
							SharedUtil.getString(getApplicationContext(), "careteAesKey"));
					LoadTokenEntity ltEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8").trim()), LoadTokenEntity.class);
					if (ltEntity.getResult() == 1) {
						SharedUtil.setString(getApplicationContext(), "token", ltEntity.cookie.name);
						SharedUtil.setString(getApplicationContext(), "tokenValues", ltEntity.cookie.token);
					} else if (ltEntity.getResult() == 0) {
						Utils.showMessage(this, ltEntity.getMsg());
						SharedUtil.setString(getApplicationContext(), "token", ltEntity.cookie.name);
						SharedUtil.setString(getApplicationContext(), "tokenValues", ltEntity.cookie.token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This clearing sits after the try block, so it runs even when the inner reply
				// fails to decrypt or parse.
				SharedUtil.setString(MeActivity.this, "UserId", "0");
				SharedUtil.setBoolean(MeActivity.this, "isLogined", false);
				SharedUtil.setString(mContext, "verify", "0");
				SharedUtil.setString(mContext, "HeadPath11", null);
				SharedUtil.setString(mContext, "realname", null);
				Toast.makeText(this, "退出 成功!", Toast.LENGTH_SHORT).show();
				// Removing the cached avatar stops read() from showing it after sign-out.
				mCache.remove("headPhoto");
				finish();
			} else {
				Toast.makeText(this, "error!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Downloads an image from the URL given as the first parameter and puts it in the avatar view;
	 * a download that gives no image keeps the photo already shown.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			super.onPostExecute(bitmap);
			if (bitmap != null) {
				headPhoto.setImageBitmap(bitmap);
			}

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			URLConnection mConnection;
			InputStream is;
			BufferedInputStream bis;
			// params[0] is the image URL; any further parameters are ignored.
			String url = params[0];
			try {
				mConnection = new URL(url).openConnection();
				is = mConnection.getInputStream();
				bis = new BufferedInputStream(is);
				// Waits three seconds between opening the stream and decoding it.
				Thread.sleep(3000);
				bitmap = BitmapFactory.decodeStream(bis);
				is.close();
				bis.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return bitmap;

		}
	}

	/**
	 * 读取缓存的头像
	 */
	public void read() {
		// If nothing is cached, the avatar the layout sets stays in place.
		Bitmap bit = mCache.getAsBitmap("headPhoto");
		if (bit != null) {
			headPhoto.setImageBitmap(bit);
		}
	}

}
