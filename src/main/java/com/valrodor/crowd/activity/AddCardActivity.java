/*
 * Lets the user save a bank card. onCreate binds the four inputs and two buttons, and the confirm
 * button calls addCard. addCard validates the inputs, encrypts them with the stored careteAesKey
 * and posts them with tag 107. handleMsg receives the reply on the main thread and decrypts it
 * with the same key. It opens MyCardActivity on success, and in both outcomes it saves the
 * returned cookie as the token pair the next request sends.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.AddCardEntity;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.StringUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {
	private EditText cardPop_edit;
	private EditText cardNum_edit;
	private EditText cardType_edit;
	private EditText ed_cardPhone;
	private Button bt_addCard_ok;
	private ImageButton bt_addcard_back;
	private Context mContext;
	byte[] jsonByte = null;
	String cardNums_edit;
	String cardPops_edit;
	String cardTypes_edit;
	String ed_cardPhones;
	String addCards;


	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 107:
			LoadingEntity loadEntity = GsonUtils.json2bean(msg.getData()
					.getString("json"), LoadingEntity.class);
			try {
				// Only an outer result of 1 carries an encrypted body; any other value is dropped
				// without a message.
				if (loadEntity.getResult() == 1) {
					// The aes field is Base64 text: it is decoded, decrypted with the same stored
					// key addCard encrypts with, and the UTF-8 result is trimmed before being
					// parsed as AddCardEntity.
					String json = loadEntity.getAes();
					byte[] jsonByte = AESUtil.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					String finllyJson = (new String(jsonByte, "UTF-8")).trim();
					AddCardEntity aCardEntity = GsonUtils.json2bean(finllyJson,
							AddCardEntity.class);
					if (aCardEntity.getResult() == 1) {
						Intent intent = new Intent(this, MyCardActivity.class);
						startActivity(intent);
						// finish only asks the activity to close, so the two token writes after it
						// still run.
						finish();
						SharedUtil.setString(mContext, "token",
								aCardEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues",
								aCardEntity.cookie.token);
					} else {
						// On a rejected save the screen stays open with the server's message, but
						// the new cookie is still stored for the next request to read.
						Utils.showMessage(mContext, aCardEntity.getMsg());
						SharedUtil.setString(mContext, "token",
								aCardEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues",
								aCardEntity.cookie.token);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
		
		setContentView(R.layout.activity_cardtixian);
		mContext = this;
		init();
	}

	private void init() {
		ed_cardPhone = (EditText) findViewById(R.id.ed_cardPhone);
		cardType_edit = (EditText) findViewById(R.id.cardType_edit);
		cardNum_edit = (EditText) findViewById(R.id.cardNum_edit);
		cardPop_edit = (EditText) findViewById(R.id.cardPop_edit);
		bt_addCard_ok = (Button) findViewById(R.id.bt_addCard_ok);
		bt_addcard_back = (ImageButton) findViewById(R.id.bt_addcard_back);
		bt_addCard_ok.setOnClickListener(this);
		bt_addcard_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_addcard_back:
			finish();
			break;
		case R.id.bt_addCard_ok:
			addCard();
			break;
		default:
			break;
		}
	}

	private void addCard() {
		cardPops_edit = cardPop_edit.getText().toString();
		cardNums_edit = cardNum_edit.getText().toString();
		cardTypes_edit = cardType_edit.getText().toString();
		ed_cardPhones = ed_cardPhone.getText().toString();
		// Checks run in this order and stop at the first failure; only the exact empty string
		// counts as missing, so spaces alone pass, and the phone must also pass
		// StringUtil.isMobileNO.
		if ("".equals(cardPops_edit)) {
			Utils.showMessage(mContext, "请输入姓名");
		} else if ("".equals(cardNums_edit)) {
			Utils.showMessage(mContext, "请输入卡号");
		} else if ("".equals(cardTypes_edit)) {
			Utils.showMessage(mContext, "请输入银行种类");
		} else if ("".equals(ed_cardPhones)) {
			Utils.showMessage(mContext, "请输入手机号");
		} else if (!StringUtil.isMobileNO(ed_cardPhones)) {
			Utils.showMessage(mContext, "请输入正确的手机号");
		} else {
			// Without a network only a prompt is shown and nothing is sent.
			if (Utils.isNetworkAvailable(mContext)) {
				String url = getResources().getString(R.string.ccd_saveBcard_url);
				byte[] encryCard = null;
				try {
					String timeDate = TimeUtils.TimeData();
					Map<String, String> map = new HashMap<String, String>();
					map.put("relaname", cardPops_edit);
					map.put("cardNo", cardNums_edit);
					map.put("bankName", cardTypes_edit);
					map.put("phone", ed_cardPhones);
					map.put("time", timeDate);
					// The map is serialized by fastjson, encrypted with the key stored under
					// careteAesKey, then Base64 encoded into addCards; any exception shows an
					// error and returns before sending.
					encryCard = AESUtil.encrypt(JSONObject.toJSONString(map)
							.getBytes(),
							SharedUtil.getString(mContext, "careteAesKey"));
					addCards = Base64.encode(encryCard);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showMessage(mContext, "请求出错");
					return;
				}
				TCParameters params = new TCParameters();
				params.add("aes", addCards);
				// versionName holds BuildConfig.VERSION_NAME ("1.0"). Some other screens send the
				// literal "1.0".
				params.add("verApp", versionName);
				params.add("app", "com.valrodor.crowd");
				params.add("platform", "Android");
				// The stored cookie name becomes the parameter key and its token the value, both
				// saved from the previous reply.
				params.add(SharedUtil.getString(mContext, "token"),
						SharedUtil.getString(mContext, "tokenValues"));
				// Tag 107 is what routes the reply back to the matching case in handleMsg.
				getData(107, url, params, "POST");
			} else {
				Utils.showMessage(mContext, "请链接网络");
			}
		}
	}
}
