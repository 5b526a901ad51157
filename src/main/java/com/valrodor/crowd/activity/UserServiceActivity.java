/*
 * Loads one fixed web page into a WebView in onCreate. doClick has the public void (View)
 * signature that a layout android:onClick attribute uses, and it closes the screen for the back
 * button.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valrodor.crowd.R;

//用户使用协议
public class UserServiceActivity extends Activity {
	private WebView wv_service;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_service);
		wv_service = (WebView) findViewById(R.id.user_service);
		wv_service.loadUrl("http://serv.example/app/user/agreement");
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.ib_user_service_bace:
			finish();
			break;
		}
	}
}
