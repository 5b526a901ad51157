/*
 * Base for activities that make network requests. getData hands a request to AsyncTCRunner with
 * the activity as listener. onComplete and onException wrap the reply text in a Bundle under json
 * and post it to mHandler, which calls the subclass's handleMsg on the main thread. The request
 * tag becomes the message's what, so each subclass switches on the tag it passed to getData.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.valrodor.crowd.BuildConfig;
import com.valrodor.crowd.listener.RequestListener;
import com.valrodor.crowd.utils.AsyncTCRunner;
import com.valrodor.crowd.utils.ProgressDialogUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.Utils;

import java.util.List;

/**
 * @类说明 Activity基类
 * 
 */
public abstract class BaseActivity extends Activity implements RequestListener {
	public static final int TAG_VERSION = 100;
	public static final int TAG_CATEGORY_NEW = 101;
	public static final int TAG_SUGGEST_BACK = 102;

	public static final int TAG_WELCOME = 103;

	public static final int TAG_SEARCH = 501;

	public static final int TAG_DETAIL = 502;
	public static final int TAG_DETAIL_COMMENT = 503;
	public static final int TAG_SEARCH_IMPORT = 504;
	public static boolean isLogin = true;
	
	
	/**
	 * Package-visible so subclasses can send it as the verApp parameter.
	 */
	String versionName = BuildConfig.VERSION_NAME;
	@Override
	public void onComplete(int tag, String json) {
		Log.d("stt", "BaseActivity_onComplete==" + json + "\t" + tag);
		Message msg = mHandler.obtainMessage();
		msg.what = tag;
		Bundle data = new Bundle();
		data.putString("json", json);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onException(String json) {
		Message msg = mHandler.obtainMessage();
		msg.what = 10000;
		Bundle data = new Bundle();
		data.putString("json", json);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On failure the progress dialog is dismissed and the error shown; handleMsg then gets
			// a freshly obtained message whose what is 0, so handlers keyed on request tags such
			// as 101, 107 or 291 do nothing further.
			if (msg.what == 10000) {
				ProgressDialogUtil.dismiss();
				String json = msg.getData().getString("json");
				Log.d("STT", "BaseActivity+onComplete==" + "有错误" + json);
				Utils.showMessage(getApplicationContext(), "请求出错==" + json);
				Message msg1 = mHandler.obtainMessage();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putString("json", json);
				msg1.setData(data);
				handleMsg(msg1);
			} else {
				handleMsg(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
	}

	/**
	 * @方法 获取数据
	 * @param tag
	 *            回调标签
	 * @param url
	 *            获取数据的地址
	 * @param params
	 *            参数
	 * @param method
	 *            GET/POST
	 */
	public void getData(int tag, String url, TCParameters params, String method) {
		AsyncTCRunner.request(tag, url, params, method, this);
	}

	/**
	 * @方法 消息响应
	 * @param msg
	 *            消息
	 */
	public abstract void handleMsg(Message msg);

	/**
	 * @方法 结束所有Activity
	 * @param allActivity
	 */
	public void finshAllActivity(List<Activity> allActivity) {
		// Each activity in the list is asked to finish; the list itself is left unchanged, and an
		// empty list does nothing.
		for (int i = 0; i < allActivity.size(); i++) {
			allActivity.get(i).finish();
		}
	}

}
