package com.valrodor.crowd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.valrodor.crowd.R;

/**
 * 登录成功: shown after a verified login, closes itself after one second, leaving the main screen.
 */
public class LoginOkWindowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_ok_window);
		new Handler().postDelayed(this::finish, 1000);
	}

}
