/*
 * Signs a user in with a phone number and a one-time code. Tapping the TimeButton runs btnClick,
 * which checks the number, starts the countdown and calls checkPhone to ask for a code. Tapping
 * the login button runs checkAccount, which sends the number and the code. Both requests put a
 * JSON map of their fields plus a timestamp into an encrypted, Base64 field named "aes", and add
 * one parameter whose name and value come from the stored "token" and "tokenValues". handleMsg
 * decrypts each reply and stores the returned cookie name and token under those keys for the next
 * request; on a successful login it also saves the profile fields and leaves.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.biz.TimeButton;
import com.valrodor.crowd.entity.GetValicationCodeEntity;
import com.valrodor.crowd.entity.GetValicationCodeTokenEntity;
import com.valrodor.crowd.entity.LoadTokenEntity;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.StringUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MyonButtonClick so that taps on the code button arrive at btnClick together with that
 * button's countdown timer and task.
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener, TimeButton.MyonButtonClick {
	private EditText userCode;
	private EditText userPhone;
	private Button btn_login;

	private String Phone;
	private String valicationCode;
	private TimeButton getValicationCode;// 获取验证码
	private ImageButton back;
	private TextView userService;
	private Context mContext;
	private String number;
	private String auth;
	/**
	 * The last encrypted payloads; each request sets the one it is about to send.
	 */
	private String encrypFinalLogin;
	private String encrypFinalPhone;
	private LinearLayout backlogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mContext = this;
		initView();
	}

	private void initView() {
		userCode = (EditText) findViewById(R.id.edtAuth);
		userPhone = (EditText) findViewById(R.id.edtPhone);
		btn_login = (Button) findViewById(R.id.btnLoading);
		btn_login.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.bt_loding_back);
		back.setOnClickListener(this);
		userService = (TextView) findViewById(R.id.tv_loading_service);
		userService.setOnClickListener(this);
		getValicationCode = (TimeButton) findViewById(R.id.btnAuthCode);
		// The code button is registered through setOnMyButton, not setOnClickListener, so onClick
		// never sees it and its taps go to btnClick instead.
		getValicationCode.setOnMyButton(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_loding_back:
			finish();
			break;
		case R.id.btnLoading:
			checkAccount();
			break;
		case R.id.tv_loading_service:
			startActivity(new Intent(this, UserServiceActivity.class));
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "deprecation" })
	private void checkAccount() {
		// Both fields are read again on each tap. The checks run in order: empty phone, empty
		// code, then format. A tap with both fields empty therefore reports only the phone.
		valicationCode = userCode.getText().toString();
		Phone = userPhone.getText().toString();
		if (TextUtils.isEmpty(Phone)) {
			Utils.showMessage(mContext, "请输入手机号");
		} else if (TextUtils.isEmpty(valicationCode)) {
			Utils.showMessage(mContext, "请输入验证码");
		} else {
			if (!StringUtil.isMobileNO(Phone)) {
				Utils.showMessage(mContext, "请输入正确的手机号");
			} else {
				String urlLogin = getResources()
						.getString(R.string.ccd_LoginPhone_url);
				String timeDate = TimeUtils.TimeData();
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", Phone);
				map.put("time", timeDate);
				map.put("code", valicationCode);
				try {
					// The login payload is encrypted with AESUtil from the JSON's bytes, while
					// every reply is decrypted with AESFive; both use the key stored under
					// "careteAesKey".
					byte[] encryLogin = AESUtil.encrypt(
							JSONObject.toJSONString(map).getBytes(),
							SharedUtil.getString(mContext, "careteAesKey"));
					encrypFinalLogin = Base64.encode(encryLogin);
					TCParameters param = new TCParameters();
					param.add("aes", encrypFinalLogin);
					param.add("verApp", versionName);
					param.add("app", "com.valrodor.crowd");
					param.add("platform", "Android");
					// The parameter's name is itself the stored "token" value, so it is whatever
					// cookie name the last reply returned.
					param.add(SharedUtil.getString(mContext, "token"),
							SharedUtil.getString(mContext, "tokenValues"));
					// Tag 101 matches the case in handleMsg that reads the login reply.
					getData(101, urlLogin, param, "POST");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void checkPhone() {
		String url = getResources().getString(R.string.ccd_getVerifyPhone_url);
		try {
			Phone = userPhone.getText().toString();
			String timeDate = TimeUtils.TimeData();
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", Phone);
			map.put("time", timeDate);
			byte[] encryPhone = AESFive.encrypt(JSONObject.toJSONString(map),
					SharedUtil.getString(mContext, "careteAesKey"));
			encrypFinalPhone = Base64.encode(encryPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TCParameters params = new TCParameters();
		params.add("aes", encrypFinalPhone);
		params.add("verApp", versionName);
		params.add("app", "com.valrodor.crowd");
		params.add("platform", "Android");
		params.add(SharedUtil.getString(mContext, "token"),
				SharedUtil.getString(mContext, "tokenValues"));
		// Tag 100 matches the case in handleMsg that stores the refreshed cookie.
		getData(100, url, params, "POST");
	}

	@Override
	public void handleMsg(Message msg) {
		// Each case first parses the outer reply. Only result 1 is unpacked: its "aes" text is
		// Base64-decoded, decrypted with the stored key, read as UTF-8, trimmed and passed through
		// AESFive.filter, and then parsed again into the inner entity.
		switch (msg.what) {
		case 100:
			LoadingEntity loadEntity = GsonUtils.json2bean(
					msg.getData().getString("json"), LoadingEntity.class);
			if (loadEntity.getResult() == 1) {
				String json = loadEntity.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					LoadTokenEntity ltEntity = GsonUtils.json2bean(AESFive
							.filter(new String(jsonByte, "UTF-8").trim()),
							LoadTokenEntity.class);
					// Results 1 and 0 both store the returned cookie, and 0 also shows the
					// server's message. Any other result leaves storage as it was.
					if (ltEntity.getResult() == 1) {
						SharedUtil.setString(mContext, "token",
								ltEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues",
								ltEntity.cookie.token);
					} else if (ltEntity.getResult() == 0) {
						Utils.showMessage(this, ltEntity.getMsg());
						SharedUtil.setString(mContext, "token",
								ltEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues",
								ltEntity.cookie.token);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showMessage(this, loadEntity.getMsg());
			}
			break;
		case 101:
			/**
			 * 手机验证登陆
			 */

			GetValicationCodeEntity valicationCodeEntity = GsonUtils.json2bean(
					msg.getData().getString("json"),
					GetValicationCodeEntity.class);

			if (valicationCodeEntity.getResult() == 1) {
				String json = valicationCodeEntity.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					GetValicationCodeTokenEntity vcEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8").trim()),
							GetValicationCodeTokenEntity.class);
					if (vcEntity.getResult() == 1) {
						// A successful login saves realname, verify and userId, which other
						// screens read back from storage.
						SharedUtil.setString(mContext,"realname",vcEntity.getRealname());
						SharedUtil.setString(mContext,"verify",vcEntity.getVerify());
						SharedUtil.setString(mContext, "token",
								vcEntity.cookie.name);
						SharedUtil.setString(mContext, "userId",vcEntity.getUserId());
						SharedUtil.setString(mContext, "tokenValues",
								vcEntity.cookie.token);
						// verify is read back straight after being written, so it equals the
						// reply's value. "1" opens LoginOkWindowActivity; any other value opens
						// SelfActivity.
						if(SharedUtil.getString(mContext, "verify").equals("1")){
							startActivity(new Intent(this, LoginOkWindowActivity.class));
						}else{
							startActivity(new Intent(this, SelfActivity.class));
						}
						// This is the only path here that sets isLogined. finish() removes the
						// login form, so Back does not return to it.
						SharedUtil.setBoolean(mContext, "isLogined", true);
						finish();
					} else {
						// A rejected code still comes with a cookie, which is kept so that the
						// next attempt sends it.
						SharedUtil.setString(mContext, "token",
								vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues",
								vcEntity.cookie.token);
						Utils.showMessage(mContext, vcEntity.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showMessage(mContext, valicationCodeEntity.getMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The TimeButton runs its own teardown before the activity's.
		getValicationCode.onDestroy();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void btnClick(TextView tv, long time, String TimeAfter, Timer timer,
			TimerTask timerTask) {
		Phone = userPhone.getText().toString();
		if (!StringUtil.isMobileNO(Phone)) {
			Utils.showMessage(mContext, "请输入正确的的11位手机号");
		} else if ("".equals(Phone)) {
			Utils.showMessage(mContext, "请输入手机号获取验证码");
		} else {
			// Only a number that passes the check is saved under "phone". MeActivity shows this
			// value as the user's number.
			SharedUtil.setString(mContext, "phone", Phone);
			// time is in milliseconds. For example, a time of 60000 shows "60" followed by
			// TimeAfter.
			tv.setText(time / 1000 + TimeAfter);
			tv.setEnabled(false);
			// Runs timerTask at once and then every 1000 ms. The code request goes out only after
			// the countdown has started.
			timer.schedule(timerTask, 0, 1000);
			checkPhone();
		}
	}

}
