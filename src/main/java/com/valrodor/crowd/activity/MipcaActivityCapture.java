package com.valrodor.crowd.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.valrodor.crowd.utils.Utils;

/**
 * 扫描包上的二维码. The phone's barcode scanner app does the scan; the scanned text and the bag id
 * ("yijiebag") go on to TakingBagActivity. Cancel or no scanner app just closes this screen.
 */
public class MipcaActivityCapture extends Activity {
	private static final int SCAN_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen is still waiting for the scanner it started before.
		if (savedInstanceState != null) {
			return;
		}
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_CODE);
		} catch (ActivityNotFoundException e) {
			Utils.showMessage(this, "请先安装二维码扫描程序");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCAN_CODE && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, TakingBagActivity.class);
			intent.putExtra("bagId", getIntent().getStringExtra("yijiebag"));
			intent.putExtra("result", data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
		finish();
	}

}
