/*
 * Shows the failed-grab notice in a window with no title bar, then closes it one second later.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.valrodor.crowd.R;

/**
 * 抢包失败: shows the refusal and closes itself after one second.
 */
public class BagFailWindowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bag_fail_window);
		new Handler().postDelayed(this::finish, 1000);
	}

}
