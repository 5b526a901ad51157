/*
 * Feedback screen: the submit view calls complaints, which encrypts the typed text and a timestamp
 * with the stored careteAesKey and posts them with tag 101. handleMsg decrypts the reply with the
 * same key and saves the returned cookie as the token pair used by the next request. On success it
 * opens ComplaintsOkActivity and closes; the back view just closes.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.DialogTokenEntity;
import com.valrodor.crowd.entity.NoticeEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.AsyncTCRunner;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ComplaintsAndOpinionActivity extends BaseActivity {
	private EditText evComplains;
	private Context mContext;
	private String content;
	private String finllyContext;
	
	@Override
	public void handleMsg(Message msg) {
		// Only tag 101 is handled; the what-0 message BaseActivity sends after a failed request is
		// ignored here.
		if (msg.what == 101) {
			NoticeEntity noticeEntity = GsonUtils.json2bean(msg.getData()
					.getString("json"), NoticeEntity.class);
			if (noticeEntity.getResult() == 1) {
				String json = noticeEntity.getAes();
				try {
					// The aes field is Base64-decoded, decrypted with the stored key, and its
					// UTF-8 text trimmed before being parsed as DialogTokenEntity.
					byte[] jsonByte = AESUtil.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					String finllyJson = (new String(jsonByte, "UTF-8")).trim();
					DialogTokenEntity vcEntity = GsonUtils.json2bean(
							finllyJson, DialogTokenEntity.class);
					if (vcEntity.getResult() == 1) {
						SharedUtil.setString(mContext, "token",
								vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues",
								vcEntity.cookie.token);
						 startActivity(new Intent(this,ComplaintsOkActivity.class));
						finish();
					} else {
						// A rejected submission keeps the screen open with the server message but
						// still saves the new cookie.
						SharedUtil.setString(mContext, "token",
								vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues",
								vcEntity.cookie.token);
						Utils.showMessage(mContext, vcEntity.getMsg());
					}
				} catch (Exception e) {
					// An error before the cookie is saved leaves the old one in place and shows a
					// generic error.
					e.printStackTrace();
					Utils.showMessage(mContext, "请求出错");
				}
			} else {
				Utils.showMessage(mContext, noticeEntity.getMsg());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaints_and_opinion);
		mContext = this;
		evComplains = (EditText) findViewById(R.id.et_complaints_con);
		initListener();
	}

	private void initListener() {
		findViewById(R.id.bt_complaints_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.tv_complaints_up).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						complaints();
					}
				});
	}

	private void complaints() {
		if (Utils.isNetworkAvailable(mContext)) {
			// The text is sent as typed, with no empty check, under the key context.
			content = evComplains.getText().toString();
			String urlFeedback = getResources().getString(R.string.ccd_feedback_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("context", content);
			map.put("time", timeDate);
			byte[] encrycontext = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),
					SharedUtil.getString(mContext, "careteAesKey"));
			finllyContext = Base64.encode(encrycontext);
			TCParameters param = new TCParameters();
			param.add("aes", finllyContext);
			param.add("verApp", "1.0");
			param.add("app", "com.valrodor.crowd");
			param.add("platform", "Android");
			// The stored cookie name becomes the parameter key and its token the value.
			param.add(SharedUtil.getString(mContext, "token"),SharedUtil.getString(mContext, "tokenValues"));
			getData(101, urlFeedback, param, "POST");
		} else {
			Utils.showMessage(mContext, "请链接网络");
		}
	}

	@Override
	public void getData(int tag, String url, TCParameters params, String method) {
		AsyncTCRunner.request(tag, url, params, method, this);
	}

}
