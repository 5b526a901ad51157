/*
 * Lets the user move their change balance to a chosen card. setDate fills the amount field and
 * labels from Intent extras, a TextWatcher limits what can be typed, and the confirm button runs
 * moneyToCard. That method encrypts the time, amount and card id as JSON with the stored AES key,
 * Base64-encodes the result and posts it under request code 1210. handleMsg decrypts the reply
 * with the same key and saves the returned cookie name and token into SharedUtil, so the next
 * request sends them. On success it opens TackOkActivity and closes this screen.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.entity.TakeEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.StringUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class TackChangeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_TakeMoney;
	private Button bt_addCard_ok;
	private TextView cardPop_edit;
	private EditText et_money;
	private String price = "";
	private String cardId = "";
	private Context mContext;
	private ImageButton bt_chageMoney_back;
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 1210:
			// The outer reply carries a result code. When that code is 1, an encrypted body comes
			// in aes; when it is 0, only the outer message is shown.
			LoadingEntity loadEntity = GsonUtils.json2bean(msg.getData().getString("json"), LoadingEntity.class);
			if (loadEntity.getResult()== 1) {
				String json = loadEntity.getAes();
				byte[] jsonByte;
				try {
					jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					// The decrypted bytes are read as UTF-8, trimmed and passed through
					// AESFive.filter before they are parsed into TakeEntity.
					TakeEntity takeEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), TakeEntity.class);
					if (takeEntity.getResult() == 1) {
						SharedUtil.setString(mContext, "token", takeEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", takeEntity.cookie.token);
						Intent intent = new Intent(this, TackOkActivity.class);
						startActivity(intent);
						finish();
					}else if(takeEntity.getResult() == 0){
						SharedUtil.setString(mContext, "token", takeEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", takeEntity.cookie.token);
						Utils.showMessage(mContext, takeEntity.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showMessage(mContext, "请求出错");
				}
			}else if (loadEntity.getResult() == 0) {
				Utils.showMessage(mContext, loadEntity.getMsg());
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takechange);
		mContext = TackChangeActivity.this;
		init();
		setDate();
	}

	private void setDate() {
		// A null or empty money extra is shown as 0.00 in both the field and the balance label.
		price = getIntent().getStringExtra("money");
		String cardType = getIntent().getStringExtra("cardType");
		String cardNumber = getIntent().getStringExtra("cardNumber");
		cardId = getIntent().getStringExtra("cardId");
		et_money.setText(TextUtils.isEmpty(price)?"0.00":price);
		tv_TakeMoney.setText("您的零钱余额为"+(TextUtils.isEmpty(price)?"0.00":price)+"元。");
		cardPop_edit.setText(cardType+"("+StringUtil.subCardNumber(cardNumber)+")");
	}

	private void init() {

		tv_TakeMoney = (TextView) findViewById(R.id.tv_TakeMoney);
		cardPop_edit = (TextView) findViewById(R.id.cardPop_edit);
		bt_addCard_ok = (Button) findViewById(R.id.bt_addCard_ok);
		et_money = (EditText) findViewById(R.id.et_money);
		bt_chageMoney_back = (ImageButton) findViewById(R.id.bt_chageMoney_back);
		bt_addCard_ok.setOnClickListener(this);
		bt_chageMoney_back.setOnClickListener(this);
		et_money.addTextChangedListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_addCard_ok:
			moneyToCard();
			break;
		case R.id.bt_chageMoney_back:
			finish();
			break;
		}
	}
 	private void moneyToCard() {
 		if (Utils.isNetworkAvailable(mContext)) {
			String finllyMoney = "";
			String url = getResources().getString(R.string.ccd_cashOut_url);
			// 加密
			try {
				String timeDate = TimeUtils.TimeData();
				Map<String, String> map = new HashMap<String, String>();
				map.put("time", timeDate);
				// The amount is sent as typed and trimmed; the TextWatcher only limits its shape.
				map.put("price", et_money.getText().toString().trim());
				map.put("id", cardId);
				
				byte[] encryMoney = AESFive.encrypt(JSONObject.toJSONString(map),
						SharedUtil.getString(TackChangeActivity.this, "careteAesKey"));
				finllyMoney = Base64.encode(encryMoney);
			} catch (Exception e) {
				e.printStackTrace();
			}
			TCParameters params = new TCParameters();
			params.add("aes", finllyMoney);
			params.add("verApp", versionName);
			params.add("app", "com.valrodor.crowd");
			params.add("platform", "Android");
			// The parameter name and value are the cookie name and token that handleMsg stored
			// from the previous reply.
			params.add(
					SharedUtil.getString(TackChangeActivity.this, "token"),
					SharedUtil.getString(TackChangeActivity.this, "tokenValues"));
			// 1210 tags the response so that handleMsg handles it in its 1210 case.
			getData(1210, url, params, "POST");
		} else {
			Utils.showMessage(mContext, "请链接网络");
		}
 		
	}
	
	private String moneyText = "";
	private TextWatcher listener = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			moneyText = et_money.getText().toString().trim();
			// Warns only when the whole trimmed text is a lone dot or minus sign; the text itself
			// is left unchanged.
			if (".".equals(moneyText)||"-".equals(moneyText)) {
				Utils.showMessage(mContext, "输入的非法");
			}
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString(); 
			int posDot = temp.indexOf("."); 
			// With no dot, or with a dot in the first position, at most 4 characters are kept:
			// typing 12345 deletes index 4 and leaves 1234.
			if (posDot <= 0){
				if (temp.length() > 4){ 
					s.delete(4, 5); 
				} 
				return; 
				} 
			// Otherwise at most two digits may follow the dot. For 1.234, posDot is 1 and 5-1-1 is
			// 3, so the character at index 4 is removed and 1.23 remains. That edit runs this
			// watcher again, which then finds nothing to trim.
			if (temp.length() - posDot - 1 > 2){ 
				s.delete(posDot + 3, posDot + 4); 
				}
		}
	};
}
