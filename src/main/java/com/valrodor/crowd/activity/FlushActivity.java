package com.valrodor.crowd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valrodor.crowd.R;

/**
 * 首次启动页: shown once the app's folder has just been made; its button leads on to ShowActivity.
 */
public class FlushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flush);
	}

	public void doClick(View view) {
		startActivity(new Intent(this, ShowActivity.class));
		finish();
	}

}
