/*
 * Fetches one notice by the notice_id extra and shows its HTML content in a WebView. readNotice
 * encrypts the id and a timestamp with AESFive and the stored careteAesKey, then posts them under
 * code 200. handleMsg decrypts the reply, passes it through AESFive.filter, saves the content
 * under read_content and the returned cookie as the next token pair, and only then calls initView.
 * initView reads read_content back and loads it. Nothing is loaded into the WebView before a reply
 * with result 1.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.NoticeEntity;
import com.valrodor.crowd.entity.ReadNoticeTokenEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看通知
 */
public class ReadNoticeActivity extends BaseActivity {
	private Context mContext;
	WebView webView;
	private TextView tv_read_notice;
	private int notice_id;
	private String read_time;
	private String body;
	private String notice1="<html><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" /><head><title>服务协议</title></head><body><b>数据异常！这是写死的</b></body></html>";

	/**
	 * Percent-encodes the text as UTF-8 form data, so spaces become +; the empty fallback cannot
	 * be returned, because UTF-8 is always supported.
	 */
	private String urlEncode(String url)
	{
		String notice = "";
		// 使用URLEncoder进行编码
		try
		{
			// 将url进行编码
			notice = URLEncoder.encode(url, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}

		return notice;
	}
	private String finllyNotice_id;
	@Override
	public void handleMsg(Message msg) {
		switch(msg.what){
			case 200:
				NoticeEntity noticeEntity = GsonUtils.json2bean(msg.getData().getString("json"), NoticeEntity.class);
				// An outer result of 1 means the aes payload is present; any other value only
				// shows the outer message.
				if (noticeEntity.getResult() == 1) {
					String json = noticeEntity.getAes();
					try {
						byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(mContext, "careteAesKey"));
						// The decrypted text is trimmed and passed through AESFive.filter before
						// JSON parsing.
						ReadNoticeTokenEntity vcEntity= GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()),ReadNoticeTokenEntity.class);
						if(vcEntity.getResult()==1){
							String read_content = vcEntity.getContent();
							read_time = vcEntity.getTime_add();
							// The content goes through SharedUtil instead of a field; initView
							// reads it back from there, and it stays stored after this screen
							// closes.
							SharedUtil.setString(mContext,"read_content",read_content);
							initView();
							// Both branches save the returned cookie, so the next request that
							// reads the token keys sends the new pair.
							SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
							SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
						}else {
							SharedUtil.setString(mContext, "token", vcEntity.cookie.name);
							SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
							Utils.showMessage(mContext,vcEntity.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showMessage(mContext, "请求出错");
					}
				}else {
					Utils.showMessage(mContext,noticeEntity.getMsg());
				}
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_notice);
		mContext = this;
		readNotice();

	}

	private void initView() {
		notice1=SharedUtil.getString(mContext,"read_content");
		if(notice1!=null){
			webView = (WebView) findViewById(R.id.wv_read_notice);
			// loadData gets the URL-encoded copy, then loadDataWithBaseURL loads the raw HTML with
			// about:blank as its base; the later load replaces the earlier one on screen.
			webView.loadData(urlEncode(notice1), "text/html", "utf-8");
			// 读取填充的内容
			webView.loadDataWithBaseURL("about:blank", notice1, "text/html", "utf-8", null);
		}

	}
	/**
	 * 查看通知
	 */
	private void readNotice() {
		// A missing notice_id extra falls back to id 1.
		notice_id = getIntent().getIntExtra("notice_id", 1);
		String timeDate = TimeUtils.TimeData();
		String url = getResources().getString(R.string.ccd_read_notice_url);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("notice_id", notice_id);
		map.put("time", timeDate);

			// An encryption error is only logged, so no request goes out and the WebView stays
			// empty.
			try {
				byte[] encryNotice_id = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(mContext, "careteAesKey"));
				 finllyNotice_id = Base64.encode(encryNotice_id);
				TCParameters param = new TCParameters();
				param.add("aes", finllyNotice_id);
				param.add("verApp", versionName);
				param.add("app", "com.valrodor.crowd");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(mContext,"token"), SharedUtil.getString(mContext,"tokenValues"));
				getData(200, url, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.iv_read_notice_back:
				finish();
				break;
		}
	}

}
