package com.valrodor.crowd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.valrodor.crowd.R;

/**
 * 删除成功: shows that the history entry is gone and closes itself after one second.
 */
public class HistoryIsDeletedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_is_deleted);
		new Handler().postDelayed(this::finish, 1000);
	}

}
