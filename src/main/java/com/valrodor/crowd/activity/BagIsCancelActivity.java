/*
 * Confirmation window for giving up a bag: it reads the cancelBagId extra, and the confirm view
 * forwards that id to BagIsCancelingActivity and closes, while the other view just closes.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valrodor.crowd.R;

public class BagIsCancelActivity extends Activity {

	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bag_is_cancel);
		// getStringExtra returns null when the extra is absent, replacing the empty default.
		id = getIntent().getStringExtra("cancelBagId");
	}

	public void doClick(View view) {

		switch (view.getId()) {
		case R.id.iv_cancel_is:
			Intent intent = new Intent(BagIsCancelActivity.this, BagIsCancelingActivity.class);
			 intent.putExtra("cancelBagId", id);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_cancel_no:
			finish();
			break;
		default:
			break;
		}
	}
}
