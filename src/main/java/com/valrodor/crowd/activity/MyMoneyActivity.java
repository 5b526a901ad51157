package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.entity.MyCardEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包: shows the change balance and leads to MyCardActivity. The balance comes with the card
 * list (ccd_getBcard_url), fetched again on every return. MyCardActivity reuses post and
 * handleMsg of this screen.
 */
public class MyMoneyActivity extends BaseActivity implements View.OnClickListener {
	static final int TAG_CARDS = 1301, TAG_DEL_CARD = 1302;
	Context mContext;
	private TextView tv_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		init();
	}

	void init() {
		setContentView(R.layout.activity_my_money);
		tv_money = (TextView) findViewById(R.id.tv_money);
		findViewById(R.id.bt_money_back).setOnClickListener(this);
		findViewById(R.id.bt_my_card).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		post(TAG_CARDS, R.string.ccd_getBcard_url, new HashMap<String, String>());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_my_card) {
			startActivity(new Intent(this, MyCardActivity.class));
		} else {
			finish();
		}
	}

	/**
	 * Adds the time to map and posts it encrypted under "aes" with the session parameter, as the
	 * other screens do.
	 */
	void post(int tag, int url, Map<String, String> map) {
		if (!Utils.isNetworkAvailable(mContext)) {
			Utils.showMessage(mContext, "请链接网络");
			return;
		}
		map.put("time", TimeUtils.TimeData());
		byte[] encry = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),
				SharedUtil.getString(mContext, "careteAesKey"));
		TCParameters params = new TCParameters();
		params.add("aes", Base64.encode(encry));
		params.add("verApp", versionName);
		params.add("app", "com.valrodor.crowd");
		params.add("platform", "Android");
		params.add(SharedUtil.getString(mContext, "token"),
				SharedUtil.getString(mContext, "tokenValues"));
		getData(tag, getResources().getString(url), params, "POST");
	}

	@Override
	public void handleMsg(Message msg) {
		// What 0 is a failed request; BaseActivity has already shown its message.
		if (msg.what == 0) {
			return;
		}
		MyCardEntity reply;
		try {
			LoadingEntity loadEntity = GsonUtils.json2bean(msg.getData().getString("json"),
					LoadingEntity.class);
			if (loadEntity.getResult() != 1) {
				Utils.showMessage(mContext, loadEntity.getMsg());
				return;
			}
			byte[] jsonByte = AESUtil.decrypt(Base64.decode(loadEntity.getAes()),
					SharedUtil.getString(mContext, "careteAesKey"));
			reply = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), MyCardEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The reply's cookie is the session parameter of the next request, whatever the result.
		SharedUtil.setString(mContext, "token", reply.cookie.name);
		SharedUtil.setString(mContext, "tokenValues", reply.cookie.token);
		if (reply.result == 1) {
			show(msg.what, reply);
		} else {
			Utils.showMessage(mContext, reply.msg);
		}
	}

	void show(int tag, MyCardEntity reply) {
		tv_money.setText(reply.money + "元");
	}

}
