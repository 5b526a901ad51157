/*
 * Sends the identity data passed in by SelfActivity to the authentication URL while an animation
 * plays, then handles the reply. onCreate starts the animation, reads the extras in getDate, then
 * calls self. self puts the four values and a timestamp in a JSON map, AES-encrypts it with the
 * key stored under careteAesKey, Base64-encodes it and posts it through getData with code 100.
 * handleMsg decrypts the reply's aes field with the same key, stores the returned cookie name and
 * token, and either closes this screen or opens ShowActivity. getDate must run before self,
 * because self reads the fields it fills.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.GetValicationCodeEntity;
import com.valrodor.crowd.entity.SelfTokenEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SelfWindowActivity extends BaseActivity {

	private String realName;
	private Context context;
	private ImageView iv_self_window;
	private String idcard;
	private String idcardHand;
	private String idcardFront;
	private String url;
	private String finllyAuth;

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		// 实名认证
		case 100:
			// The reply body arrives in the message bundle under the key "json".
			String jsonString = msg.getData().getString("json");
			GetValicationCodeEntity entity = GsonUtils
					.json2bean(jsonString, GetValicationCodeEntity.class);
			// A result other than 1 on the outer envelope only shows its message, and this screen
			// stays open with the animation still running.
			if (entity.getResult() == 1) {
				String json = entity.getAes();
				try {
					// Decryption needs the same stored key that self used to encrypt, so the key
					// must not change while the request is in flight.
					byte[] jsonByte = AESUtil.decrypt(Base64.decode(json),
							SharedUtil.getString(context, "careteAesKey"));
					SelfTokenEntity vcEntity = GsonUtils.json2bean(new String(
							jsonByte, "UTF-8").trim(), SelfTokenEntity.class);
					// The cookie is read in both branches. If the inner reply has no cookie, a
					// NullPointerException is thrown and caught below, which closes the screen.
					if (vcEntity.getResult() == 1) {
						SharedUtil.setString(context, "token",
								vcEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues",
								vcEntity.cookie.token);
						this.finish();
					} else {
						SharedUtil.setString(context, "token",
								vcEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues",
								vcEntity.cookie.token);
						Utils.showMessage(context, vcEntity.getMsg());
						Intent intent = new Intent(
								SelfWindowActivity.this,
								ShowActivity.class);
						startActivity(intent);
						SelfWindowActivity.this.finish();
					}
					SharedUtil.setString(context, "token",
							vcEntity.cookie.name);
					SharedUtil.setString(context, "tokenValues",
							vcEntity.cookie.token);

				} catch (Exception e) {
					// A decode or parse failure is logged, the user is told, and this screen closes.
					e.printStackTrace();
					Utils.showMessage(context, "请求出错");
					finish();
				}
			} else {
				Utils.showMessage(context, entity.getMsg());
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
		setContentView(R.layout.activity_self_window);
		context = this;
		startAnima();
		getDate();
		// realName, idcard and url are passed as arguments, while the two photo strings are read
		// from fields inside self.
		self(realName, idcard, url);
	}

	private void getDate() {
		// 实名认证的接口
		url = getResources().getString(R.string.ccd_pInforAuth_url);

		realName = getIntent().getStringExtra("realName");
		idcard = getIntent().getStringExtra("idcard");
		idcardHand = getIntent().getStringExtra("idcardHand");
		idcardFront = getIntent().getStringExtra("idcardFront");
	}

	// 播放动画
	public void startAnima() {
		iv_self_window = (ImageView) findViewById(R.id.iv_self_window);
		iv_self_window.setBackgroundResource(R.drawable.anima);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) iv_self_window
				.getBackground();
		mAnimationDrawable.start();
	}

	private void self(String realName, String idcard, String url) {
		String timeDate = TimeUtils.TimeData();
		Map map = new HashMap<String, String>();
		map.put("realname", realName);
		map.put("idcard", idcard);
		map.put("idcardHand", idcardHand);
		map.put("idcardFront", idcardFront);
		// The timestamp from TimeUtils goes inside the encrypted payload, not as a plain
		// parameter.
		map.put("time", timeDate);
		String jsonString = JSONObject.toJSONString(map);
		byte[] encryAuth = AESUtil.encrypt(jsonString.getBytes(),
				SharedUtil.getString(context, "careteAesKey"));
		finllyAuth = Base64.encode(encryAuth);
		TCParameters param = new TCParameters();
		param.add("aes", finllyAuth);
		param.add("verApp", versionName);
		param.add("app", "com.valrodor.crowd");
		param.add("platform", "Android");
		// The stored token name becomes the parameter key and tokenValues its value, the same pair
		// handleMsg saves from the reply.
		param.add(SharedUtil.getString(context, "token"),
				SharedUtil.getString(context, "tokenValues"));

		// Code 100 is the msg.what that handleMsg matches for this reply.
		getData(100, url, param, "POST");
	}
}
