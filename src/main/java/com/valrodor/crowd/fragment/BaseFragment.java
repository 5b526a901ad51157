package com.valrodor.crowd.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.valrodor.crowd.listener.RequestListener;
import com.valrodor.crowd.utils.AsyncTCRunner;
import com.valrodor.crowd.utils.ProgressDialogUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.Utils;

/**
 * @类说明 Fragment基类：replies reach handleMsg on the main thread, as in BaseActivity
 */
public abstract class BaseFragment extends Fragment implements RequestListener {
	/**
	 * The context the fragment is attached to; null before onAttach.
	 */
	protected Context context;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// What 10000 is the error message: a toast, then handleMsg with what 0 and the error
			// text as "json". A fragment no longer attached gets nothing.
			if (!isAdded()) {
				return;
			}
			if (msg.what == 10000) {
				ProgressDialogUtil.dismiss();
				Utils.showMessage(context, "请求出错==" + msg.getData().getString("json"));
				Message msg1 = Message.obtain();
				msg1.setData(msg.getData());
				handleMsg(msg1);
			} else {
				handleMsg(msg);
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onComplete(int tag, String json) {
		send(tag, json);
	}

	@Override
	public void onException(String json) {
		send(10000, json);
	}

	private void send(int what, String json) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("json", json);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * @方法 获取数据，回复以tag为msg.what交给handleMsg
	 */
	public void getData(int tag, String url, TCParameters params, String method) {
		AsyncTCRunner.request(tag, url, params, method, this);
	}

	/**
	 * Called by the host activity when its window gains or loses focus.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * @方法 消息响应
	 */
	public abstract void handleMsg(Message msg);
}
