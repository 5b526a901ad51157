/*
 * Shows a success window, then after one second writes success under the aaaaa key in shared
 * storage and closes itself.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.valrodor.crowd.R;
import com.valrodor.crowd.utils.SharedUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 抢包成功跳转
 */
public class BagSuccessWindowActivity extends Activity {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bag_success_window);
		mContext = this;
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				SharedUtil.setString(mContext, "aaaaa", "success");
				finish();
			}
		};
		timer.schedule(task, 1000);
	}

}
