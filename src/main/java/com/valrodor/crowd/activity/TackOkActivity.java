/*
 * Shows a confirmation layout and closes itself after about three seconds. A background thread
 * sleeps 3000 ms and calls finish in a finally block, so an interrupt also closes the screen.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valrodor.crowd.R;

public class TackOkActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeok);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					finish();
				}
			}
		}.start();
		
	}

}
