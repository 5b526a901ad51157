/*
 * Sends a grab request for a bag while a frame animation plays, then routes by the server's
 * answer. onCreate reads bagId and result from the extras and encrypts them with a timestamp as
 * JSON using the stored AES key. It Base64-encodes the cipher text and posts it under request code
 * 1092 with the saved cookie pair. handleMsg decrypts the reply and, on success, opens
 * ShowActivity on item 1; on a refusal it returns to the scanner with the bag id. Both paths
 * finish this screen.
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
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 抢包
 */
public class TakingBagActivity extends BaseActivity {
	private Context context;
	private ImageView mImageView;
	private String takeBags = "";
	String bagId = "";
	String result = "";
	private String finllyQiangbao = "";

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 1092:
			LoadingEntity loadEntity = GsonUtils.json2bean(msg.getData()
					.getString("json"), LoadingEntity.class);
			String json = loadEntity.getAes();
			// Only an outer result of 1 carries the encrypted body. The decrypted JSON is parsed
			// again as LoadingEntity, and its inner result decides the route.
			if (loadEntity.getResult() == 1) {
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(this, "careteAesKey"));
					Gson gson = new Gson();
					loadEntity = gson.fromJson(
							AESFive.filter(new String(jsonByte, "UTF-8").trim()),
							LoadingEntity.class);
					if (loadEntity.getResult() == 1) {
						Intent resultIntent = new Intent(context, ShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("currentItem", 1);
						resultIntent.putExtras(bundle);
						startActivity(resultIntent);
						finish();
					} else {
						// An inner result other than 1 shows the server message and reopens
						// MipcaActivityCapture, passing the bag id under the extra yijiebag.
						Utils.showMessage(this, loadEntity.getMsg() + "，继续扫描");
						// 重新扫描页面
						Intent intent = new Intent(context,
								MipcaActivityCapture.class);
						intent.putExtra("yijiebag", bagId);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showMessage(this, "请求出错");
					finish();
				}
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
		setContentView(R.layout.activity_taking_bag);
		context = TakingBagActivity.this;
		startAnima();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bagId = bundle.getString("bagId");
		result = bundle.getString("result");
		takeBags = getResources().getString(R.string.takeBags_url);
		String timeDate = TimeUtils.TimeData();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", bagId);
		// The scanned result string is sent as code, together with the bag id and the current
		// time.
		map.put("code", result);
		map.put("time", timeDate);

		try {
			byte[] qiangbao = AESFive
					.encrypt(JSONObject.toJSONString(map),
							SharedUtil.getString(context, "careteAesKey"));
			finllyQiangbao = Base64.encode(qiangbao);
			TCParameters params = new TCParameters();
			params.add("aes", finllyQiangbao);
			params.add("verApp", "1.0");
			params.add("app", "com.valrodor.crowd");
			params.add("platform", "Android");
			params.add(SharedUtil.getString(context, "token"),
					SharedUtil.getString(context, "tokenValues"));
			this.getData(1092, takeBags, params, "POST");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始帧动画
	 */
	public void startAnima() {
		// The cast below holds only if R.drawable.anima is an animation-list drawable, because
		// getBackground returns whatever that resource inflates to.
		mImageView = (ImageView) findViewById(R.id.iv_bag_taking);
		// 1.设置图片背景（必须资源）
		mImageView.setBackgroundResource(R.drawable.anima);
		// 2.获取AnimationDrawable
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageView
				.getBackground();
		// 3.启动动画
		mAnimationDrawable.start();
	}

}
