/*
 * Sends the give-up request for the bag id passed as cancelBagId as soon as it is created, and
 * plays a frame animation while waiting. giveUpBags encrypts the id and a timestamp with the
 * stored careteAesKey and posts them with tag 291. The reply reaches handleMsg through
 * BaseActivity's queued main-thread handler, so it runs after onCreate has returned.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.LoadTokenEntity;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESTest;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BagIsCancelingActivity extends BaseActivity {

	private ImageView mImageView;
	private String finalCancel;
	private Context mContext;

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 291:

			LoadingEntity loadingEntity = GsonUtils.json2bean(msg.getData().getString("json"), LoadingEntity.class);
			// An outer failure only shows the server message; the window stays open with the
			// animation running.
			if (loadingEntity.getResult() == 1) {
				String cancelJson = loadingEntity.getAes();
				try {
					// The reply goes through AESTest.decrypt with the stored key, and the trimmed
					// UTF-8 text is parsed with Gson as LoadTokenEntity.
					byte[] jsbyte = AESTest.decrypt(Base64.decode(cancelJson), SharedUtil.getString(mContext, "careteAesKey"));
					Gson gson = new Gson();

					LoadTokenEntity entityCancel = gson.fromJson((new String(jsbyte, "UTF-8")).trim(), LoadTokenEntity.class);
					// Either inner result closes the window; only the toast text differs.
					if (entityCancel.getResult() == 1) {
						finish();
						Utils.showMessage(mContext, "放弃当前包成功");
					} else {
						finish();
						Utils.showMessage(mContext, "放弃当前包失败");
					}
					// The returned cookie is stored on both outcomes; if decryption or parsing
					// throws, nothing is stored and the window stays open.
					SharedUtil.setString(mContext, "token", entityCancel.getCookie().name);
					SharedUtil.setString(mContext, "tokenValues", entityCancel.getCookie().token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showMessage(mContext, loadingEntity.getMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bag_is_canceling);
		mContext = this;

		String id = getIntent().getStringExtra("cancelBagId");
		giveUpBags(id);
		startAnima();
	}

	private void giveUpBags(String id) {

		// With no network no request is sent and no message is shown, so the window stays open
		// with its animation.
		if (Utils.isNetworkAvailable(mContext)) {
			String cancelBagUrl = getResources().getString(R.string.cancelBag_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("time", timeDate);
			byte[] encryCancel = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(mContext, "careteAesKey"));
			finalCancel = Base64.encode(encryCancel);
			TCParameters params = new TCParameters();
			params.add("aes", finalCancel);
			params.add("verApp", "1.0");
			params.add("app", "com.valrodor.crowd");
			params.add("platform", "Android");
			params.add(SharedUtil.getString(mContext, "token"), SharedUtil.getString(mContext, "tokenValues"));
			getData(291, cancelBagUrl, params, "POST");

		}

	}

	public void startAnima() {
		mImageView = (ImageView) findViewById(R.id.iv_history_is_deleting);
		// 为ImageView对象设置资源
		mImageView.setBackgroundResource(R.drawable.anima);
		// 得到AnimationDrawable 对象，此对象为当前设置的Drawable对象
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageView.getBackground();
		mAnimationDrawable.start();
	}
}
