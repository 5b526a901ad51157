/*
 * Submits a self-collected trip once, as soon as the screen is created. onCreate starts the frame
 * animation and calls the no-argument getData(), which reads the trip's place names, flight
 * number, start time and image path from the intent extras and passes them to submitTrip.
 * submitTrip encrypts them with AESUtil under the key stored as careteAesKey and posts them as
 * request code 120. handleMsg decrypts the reply with the same key and acts on the inner result.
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
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.entity.TakeEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 自揽行程单界面
 *
 */
public class PlanOkActivity extends BaseActivity {
	/**
	 * Plays a loading animation while the trip from the intent extras is submitted. It then opens
	 * UploadSuccessActivity, or closes after showing the server message.
	 */
	Context mContext;
	/**
	 * Filled from intent extras in getData(); phote_select is read directly from this field by
	 * submitTrip, not passed to it.
	 */
	String FormPlace,ToPlace,TranslationNumber,FormTime,phote_select;
	private ImageView iv_self_window;
	private String url;

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what){
		//添加行程接口
			case 120:
				// The outer envelope is read as a LoadingEntity; only result 1 carries an
				// encrypted body.
				LoadingEntity loadEntity=GsonUtils.json2bean(msg.getData().getString("json"),LoadingEntity.class);
				if (loadEntity.getResult()==1){
					String json=loadEntity.getAes();
					try {
						// Uses AESUtil, not AESFive, and the text is parsed without a filter step.
						byte[] jsonByte= AESUtil.decrypt(Base64.decode(json), SharedUtil.getString(mContext, "careteAesKey"));
						TakeEntity takeEntity=GsonUtils.json2bean(new String(jsonByte,"UTF-8").trim(),TakeEntity.class);
						if(takeEntity.getResult()==1){
							Intent intent = new Intent(PlanOkActivity.this, UploadSuccessActivity.class);
							startActivity(intent);
							SharedUtil.setString(mContext,"token",takeEntity.cookie.name);
							SharedUtil.setString(mContext,"tokenValues",takeEntity.cookie.token);
							// The screen closes after starting UploadSuccessActivity, so back does not
							// return to this loading screen.
							finish();
						}else {
							// The message is shown, then a Timer closes the screen 2000 ms later
							// and cancels itself after that one run.
							Utils.showMessage(mContext, takeEntity.getMsg());
							Timer timer = new Timer();
							TimerTask task = new TimerTask(){
								public void run() {
									finish();
									timer.cancel();
								}
							};
							timer.schedule(task, 2000);
							SharedUtil.setString(mContext,"token",takeEntity.cookie.name);
							SharedUtil.setString(mContext,"tokenValues",takeEntity.cookie.token);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// An outer failure shows the message but leaves the screen open with the
					// animation running.
					Utils.showMessage(mContext, loadEntity.getMsg());
				}
				break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_self_window);
		mContext=this;
		startAnima();
		getData();
	}

	/**
	 * This no-argument method is separate from the four-argument getData from BaseActivity that
	 * submitTrip calls.
	 */
	public void getData() {
		url = getResources().getString(R.string.ccd_addTrip_url);
		FormPlace = getIntent().getStringExtra("FormPlace");
		ToPlace = getIntent().getStringExtra("ToPlace");
		TranslationNumber = getIntent().getStringExtra("TranslationNumber");
		FormTime = getIntent().getStringExtra("FormTime");
		phote_select = getIntent().getStringExtra("phote_select");
		submitTrip(FormPlace,ToPlace,TranslationNumber,FormTime,url);
	}

	public void startAnima() {
		iv_self_window= (ImageView) findViewById(R.id.iv_self_window);
		iv_self_window.setBackgroundResource(R.drawable.anima);
		// The cast holds only if R.drawable.anima is a frame animation.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) iv_self_window.getBackground();
		mAnimationDrawable.start();
	}

	private void submitTrip(String FormPlace, String ToPlace, String TranslationNumber, String FormTime,String url) {
		String timeDate = TimeUtils.TimeData();
		Map<String, Object> map = new HashMap<>();
		map.put("sendName",FormPlace);// 发单地址
		map.put("receiveName",ToPlace);// 接单地址
		map.put("timeStart",FormTime);// 行程出发时间
		map.put("flight",TranslationNumber);// 航班号
		map.put("ticketOss",phote_select);// 图片路径
		map.put("time", timeDate);
		// The JSON text is turned into bytes with the platform's default charset before
		// encryption.
		byte[] encryTrip = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(this, "careteAesKey"));
		TCParameters params = new TCParameters();
		params.add("aes", Base64.encode(encryTrip));
		// versionName is inherited from BaseActivity.
		params.add("verApp", versionName);
		params.add("app", "com.valrodor.crowd");
		params.add("platform", "Android");
		// The stored token name is the parameter name and tokenValues its value.
		params.add(SharedUtil.getString(this,"token"), SharedUtil.getString(this,"tokenValues"));
		// Code 120 is what handleMsg matches to read this reply.
		getData(120, url, params, "POST");
	}
}
