package com.valrodor.crowd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.valrodor.crowd.R;

/**
 * 反馈成功: thanks the user for the feedback and closes itself after one second.
 */
public class ComplaintsOkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complaints_ok);
		new Handler().postDelayed(this::finish, 1000);
	}

}
