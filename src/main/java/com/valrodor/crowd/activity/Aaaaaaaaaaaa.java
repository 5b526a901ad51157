/*
 * An activity whose message handler and whose list refresh and load-more callbacks all have empty
 * bodies, so none of them reacts to anything.
 */
package com.valrodor.crowd.activity;

import android.os.Message;

import com.valrodor.crowd.widget.XListView;

public class Aaaaaaaaaaaa extends BaseActivity implements XListView.IXListViewListener {

	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
