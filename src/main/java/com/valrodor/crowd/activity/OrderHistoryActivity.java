/*
 * Shows the user's past orders page by page, with pull to refresh and load more. history()
 * encrypts the page number and a time stamp with the key stored under careteAesKey, Base64-encodes
 * them and posts them as request code 100 with the saved token pair. handleMsg decrypts the reply,
 * saves the new token pair and appends the returned bags to the list behind the adapter. Because
 * onResume calls onRefresh, the first page is reloaded each time the screen comes to the front.
 * The flag field allows one pending request at a time, and mIndex with currentPage hold the page
 * asked for.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.adapter.OrderHistoryAdapter;
import com.valrodor.crowd.entity.NoticeEntity;
import com.valrodor.crowd.entity.OrderHistoryTokenEntity;
import com.valrodor.crowd.entity.OrderHistory_bags_Entity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;
import com.valrodor.crowd.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 历史订单界面
 *
 */

public class OrderHistoryActivity extends BaseActivity implements XListView.IXListViewListener{
	private boolean flag=true;
	private XListView lv_order_history;
	private Context mContext;
	private Handler mHandler;
	private String finllyId;
	/**
	 * tv_order_history is the empty-list text; tv_order is shown when the server answers with a
	 * result other than 1.
	 */
	private TextView tv_order_history,tv_order;
	private String page;
	private String finllyPage;
	private String id;

	private LinearLayout lin_no_internet;
	private OrderHistoryAdapter adapter;
	/**
	 * Rows shown by the adapter; replies append to it and onRefresh empties it.
	 */
	private List<OrderHistory_bags_Entity> bags = new ArrayList<>();
	private int mIndex = 1;
	private int currentPage = 1;


	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 100:
			// Every reply first restores the list view and hides both other views, so an earlier
			// no-internet state clears.
			flag=true;
			lv_order_history.setVisibility(View.VISIBLE);
			tv_order_history.setVisibility(View.GONE);
			lin_no_internet.setVisibility(View.GONE);
			NoticeEntity orderHistoryEntity = GsonUtils.json2bean(msg.getData()
							.getString("json"), NoticeEntity.class);
			if (orderHistoryEntity.getResult() == 1) {
				String json = orderHistoryEntity.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					// The decrypted bytes are read as UTF-8, trimmed and passed through
					// AESFive.filter before parsing.
					OrderHistoryTokenEntity vcEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8").trim()),
							OrderHistoryTokenEntity.class);
					if (vcEntity.getResult() == 1){
						SharedUtil.setString(mContext,"token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
						// An empty page from a load-more steps both counters back. At page 4 they
						// drop to 3, so the next load-more requests 4 again.
						if(vcEntity.getBags().size()==0){
							if(mIndex>1){
								currentPage--;
								mIndex--;
							}
						}
							// Pages accumulate; an empty reply adds nothing.
							for(int i=0;i<vcEntity.getBags().size();i++){
								bags.add(vcEntity.getBags().get(i));
							}
							// Shown only when no orders have loaded at all; tapping it brings the
							// list back and refreshes.
							if(bags.size()==0){
								tv_order_history.setVisibility(View.VISIBLE);
								lv_order_history.setVisibility(View.GONE);
								tv_order_history.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										lv_order_history.setVisibility(View.VISIBLE);
										tv_order_history.setVisibility(View.GONE);
										onRefresh();
									}
								});
							}
							adapter.notifyDataSetChanged();
						// The reply's own list is cleared after its items are copied into bags.
						vcEntity.getBags().clear();
					} else {
						SharedUtil.setString(mContext,"token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
						// The token pair is saved and the server message shown, but the list is
						// not changed.
						Utils.showMessage(mContext,vcEntity.getMsg());
					}
				} catch (Exception e) {
					// A decrypt or parse failure leaves the list as it was; flag was already reset
					// above.
					e.printStackTrace();
				}
			} else {
				// An outer failure hides the list and shows tv_order with the server message.
				Utils.showMessage(mContext,orderHistoryEntity.getMsg());
				lv_order_history.setVisibility(View.GONE);
				tv_order.setVisibility(View.VISIBLE);
			}
			break;

		default:
			// A failed request reaches here (BaseActivity's error message), and frees the next one.
			flag=true;
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		mContext = this;
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen runs onRestart then onResume, posting two refreshes. The second
		// finds flag false while the first request waits, so it resets and sends nothing.
		adapter.notifyDataSetChanged();
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
	}

	private void initView(){
		tv_order_history=(TextView)findViewById(R.id.tv_order_history);
		tv_order=(TextView)findViewById(R.id.tv_order);
		lv_order_history = (XListView)findViewById(R.id.lv_order_history);
		// Tapping the no-internet panel starts a fresh first-page load.
		lin_no_internet= (LinearLayout) findViewById(R.id.lin_no_internet);
		lin_no_internet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		// Created on the main thread, so posted refresh and load work runs there too.
		mHandler = new Handler();
		//去掉默认分割线
		lv_order_history.setDividerHeight(0);
		lv_order_history.setPullRefreshEnable(true);
		lv_order_history.setPullLoadEnable(true);
		lv_order_history.setAutoLoadEnable(true);
		lv_order_history.setXListViewListener(this);
		lv_order_history.setRefreshTime(getTime());
		adapter = new OrderHistoryAdapter(bags,mContext);
		lv_order_history.setAdapter(adapter);
	}

	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private void history(){
		// Without a network nothing is sent and flag is left as it was.
		if (Utils.isNetworkAvailable(mContext)){
			// Only one request may be in flight. flag is cleared when its reply (case 100) or its
			// failure arrives in handleMsg.
			if(flag){
				flag=false;
				String timeDate = TimeUtils.TimeData();
				// The page number and time are put into the JSON map, then encrypted and
				// Base64-encoded.
				String url = getResources().getString(R.string.ccd_orderHistory_url);
				Map<String, Object> map = new HashMap<>();
				map.put("page",mIndex);// 页码
				map.put("time",timeDate);
				// JSON转字符串并加密，得到字节数组
				byte[] encryPage;
				try {
					encryPage = AESFive.encrypt(JSONObject.toJSONString(map),
							SharedUtil.getString(mContext, "careteAesKey"));
				finllyPage = Base64.encode(encryPage);
					TCParameters param = new TCParameters();
					param.add("aes", finllyPage);
					param.add("verApp", "1.0");
					param.add("app","com.valrodor.crowd");
					param.add("platform", "Android");
					// The stored token name is the parameter name and tokenValues its value.
					param.add(SharedUtil.getString(mContext, "token"),
							SharedUtil.getString(mContext, "tokenValues"));
					// Code 100 is what handleMsg matches to read this reply.
					getData(100, url, param, "POST");
				}catch (Exception e){
					e.printStackTrace();
					// No reply will follow a failure here, so the flag is restored at once.
					flag=true;
				}
			}
		}
		else {
			// Both list and empty text are hidden so only the retry panel shows.
			lv_order_history.setVisibility(View.GONE);
			tv_order_history.setVisibility(View.GONE);
			lin_no_internet.setVisibility(View.VISIBLE);
		}
	}

	public void doClickHist(View view) {
		switch (view.getId()) {
			case R.id.bt_order_history_back:
				this.finish();
				break;
			default:
				break;
		}
	}
	//刷新
	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Resets to page 1 and clears the list before the request, so the reply fills an
				// empty list. While a request is on its way nothing is reset, and its reply is shown.
				if(flag){
					currentPage=1;
					mIndex=1;
					bags.clear();
				}
				history();
				// After a reset this shows the empty list until the reply fills it.
				adapter.notifyDataSetChanged();
				// Stops the pull spinners at once, without waiting for the reply.
				onLoad();
			}
		});
	}
	//加载
	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Both counters advance together. From page 1 this requests page 2. While a request is
				// on its way they stay, since history() sends nothing then.
				if(flag){
					mIndex=++currentPage;
				}
				history();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
	}
	/**
	 * Stops both spinners and stamps the current month-day hour:minute as the refresh time.
	 */
	private void onLoad() {
		lv_order_history.stopRefresh();
		lv_order_history.stopLoadMore();
		lv_order_history.setRefreshTime(getTime());
	}
}
