/*
 * Shows the platform rules page by loading a fixed web address into a WebView; the only click it
 * handles is the back arrow, which closes the screen.
 */
package com.valrodor.crowd.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.valrodor.crowd.R;

/**
 * 平台规则
 */
public class RuleActivity extends BaseActivity{
	private WebView wv_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		wv_rule = (WebView) findViewById(R.id.wv_rule);
		wv_rule.loadUrl("http://serv.crowd-service.example/app/crowd/rule");
	}
	@Override
	public void handleMsg(Message msg) {
	}
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_rule_back://点击返回
			finish();
			break;
		}
	}
}
