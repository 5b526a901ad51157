/*
 * MyCardActivity takes over the wallet screen: the inherited onCreate calls init, and init sets
 * the card-list layout instead. The inherited onResume refetches the card list each time the
 * screen returns, so a card added in AddCardActivity shows up. Replies pass through the inherited
 * handleMsg to show, which acts on the tag.
 */
package com.valrodor.crowd.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrodor.crowd.R;
import com.valrodor.crowd.adapter.MyCadAdapter;
import com.valrodor.crowd.entity.MyCardEntity;
import com.valrodor.crowd.listener.DelCardListener;
import com.valrodor.crowd.listener.ItemCardListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的银行卡: lists the user's cards. A card opens TackChangeActivity to cash out to it, its delete
 * button removes it on the server (ccd_delBcard_url) and reloads, the add button opens
 * AddCardActivity. Requests and replies go through MyMoneyActivity.
 */
public class MyCardActivity extends MyMoneyActivity implements ItemCardListener, DelCardListener {
	private ListView lv_card;
	/**
	 * The balance from the latest card-list reply, handed on to the cash-out screen. It stays
	 * empty until the first reply arrives.
	 */
	private String money = "";

	@Override
	void init() {
		setContentView(R.layout.activity_card_list);
		lv_card = (ListView) findViewById(R.id.lv_card);
		findViewById(R.id.bt_card_back).setOnClickListener(this);
		findViewById(R.id.bt_add_card).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_add_card) {
			startActivity(new Intent(this, AddCardActivity.class));
		} else {
			finish();
		}
	}

	@Override
	void show(int tag, MyCardEntity reply) {
		// A delete reply carries no card list, so a fresh list request follows and redraws the
		// cards.
		if (tag == TAG_DEL_CARD) {
			post(TAG_CARDS, R.string.ccd_getBcard_url, new HashMap<String, String>());
		} else {
			money = reply.money;
			// This activity is both the item listener and the delete listener for the rows.
			lv_card.setAdapter(new MyCadAdapter(this, reply.cards, this, this));
		}
	}

	@Override
	public void onItemCard(View view, String id, String cardNo, String bankName) {
		Intent intent = new Intent(this, TackChangeActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("cardType", bankName);
		intent.putExtra("cardNumber", cardNo);
		intent.putExtra("cardId", id);
		startActivity(intent);
	}

	@Override
	public void delItemCard(View view, String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		post(TAG_DEL_CARD, R.string.ccd_delBcard_url, map);
	}

}
