/*
 * Shows a paged list of trips fetched from the server. postPlan packs the page number and a
 * timestamp into JSON, encrypts it with the stored AES key and sends it through getData under code
 * 111. handleMsg decrypts the reply, appends its trips and sites to the two lists the adapter was
 * built on, and saves the returned cookie. That cookie is sent as a parameter name and value on
 * the next request. Pull-to-refresh clears both lists and restarts at page 1, load-more asks for
 * currentPage + 1, and flag keeps a second request from starting while one is pending.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.adapter.PlanTripAdapter;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.entity.PlanTripEnetity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;
import com.valrodor.crowd.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanTripActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private TextView tv_plan_trip;
	private ImageButton bt_order_history_back;//点击返回
	private LinearLayout lin_no_internet;//没网
	private Context mContext;
	//XlistView
	private XListView lv_Plan_Trip;
	//行程适配器
	private PlanTripAdapter planTripAdapter;
	private List<PlanTripEnetity> listPlanTripEnetity = new ArrayList<PlanTripEnetity>();
	private PlanTripEnetity planTripEnetity = new PlanTripEnetity();
	/**
	 * Last page that postPlan actually sent; onLoadMore builds the next page number from it.
	 */
	private int currentPage=1;//当前页
	public PlanTripEnetity.myPlant plant;
	public PlanTripEnetity.mySiteNs siteNs;
	/**
	 * The adapter holds these two list objects, so they are cleared and appended to in place;
	 * assigning new lists to the fields would not reach the adapter.
	 */
	private List<PlanTripEnetity.myPlant> listEntity = new ArrayList<PlanTripEnetity.myPlant>();
	private List<PlanTripEnetity.mySiteNs> listsEntity = new ArrayList<PlanTripEnetity.mySiteNs>();
	/**
	 * Allows only one trip request at a time. postPlan clears it when it sends, and a 111 reply or
	 * a failed request sets it again, so no further request goes out until one of them arrives.
	 */
	private boolean flag=true;
	  /**
	   * onLoad shows this value as the refresh time and then moves it to now, so the header names
	   * when the previous load finished, or when the activity was created for the first load.
	   */
	  long loadTime = System.currentTimeMillis();//刷新时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plantrip);
		mContext = this;
		init();
		// postPlan runs before planTripAdapter is assigned, and the 111 branch of handleMsg uses
		// planTripAdapter, so that reply must be handled after onCreate returns.
		postPlan(currentPage);
		planTripAdapter = new PlanTripAdapter(mContext, listEntity,listsEntity);
		lv_Plan_Trip.setAdapter(planTripAdapter);
	}
	/**
	 * Picks between the empty-state text and the list by how many trips are loaded; tapping the
	 * empty text shows the list again and reloads from page 1.
	 */
	private void initView() {
		if("0".equals(listEntity.size())||listEntity.size()==0){
			tv_plan_trip.setVisibility(View.VISIBLE);
			lv_Plan_Trip.setVisibility(View.GONE);
			tv_plan_trip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lv_Plan_Trip.setVisibility(View.VISIBLE);
					tv_plan_trip.setVisibility(View.GONE);
					onRefresh();
				}
			});
		}else{
			lv_Plan_Trip.setVisibility(View.VISIBLE);
			tv_plan_trip.setVisibility(View.GONE);
		}
	}
	@SuppressWarnings("deprecation")
	private void init() {
		tv_plan_trip = (TextView) findViewById(R.id.tv_plan_trip);
		lv_Plan_Trip = (XListView) findViewById(R.id.lv_Plan_Trip);
		lv_Plan_Trip.setDividerHeight(0);
		// With pull-to-refresh, load-more and auto-load all on, the list calls back into onRefresh
		// and onLoadMore on this activity as its listener.
		lv_Plan_Trip.setPullRefreshEnable(true);
		lv_Plan_Trip.setPullLoadEnable(true);
		lv_Plan_Trip.setAutoLoadEnable(true);
		lv_Plan_Trip.setXListViewListener(this);
		bt_order_history_back = (ImageButton) findViewById(R.id.bt_order_history_back);
		bt_order_history_back.setOnClickListener(this);
		lin_no_internet = (LinearLayout) findViewById(R.id.lin_no_internet);
		lin_no_internet.setOnClickListener(this);
	}
	//行程请求
	private void postPlan(int currentPage) {
		if (Utils.isNetworkAvailable(mContext)) {//判断网络
			if(flag){
				  flag = false;
				  this.currentPage = currentPage;
                  String url = getResources().getString(R.string.ccd_TripPlan_url);
					String timeDate = TimeUtils.TimeData();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("page", currentPage);
					map.put("time", timeDate);
					// The JSON is encrypted with the key stored under careteAesKey and sent
					// Base64-encoded as the aes parameter.
					byte[] encryPage = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(this, "careteAesKey"));
					TCParameters params = new TCParameters();
					params.add("aes", Base64.encode(encryPage));
					params.add("verApp", versionName);
					params.add("app", "com.valrodor.crowd");
					params.add("platform", "Android");
					// The cookie name saved from the previous reply is the parameter name, and its
					// token is the value.
					params.add(SharedUtil.getString(this, "token"), SharedUtil.getString(mContext, "tokenValues"));
					getData(111, url, params, "POST");
			}
		}else {
			lv_Plan_Trip.setVisibility(View.GONE);
			tv_plan_trip.setVisibility(View.GONE);
			lin_no_internet.setVisibility(View.VISIBLE);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_no_internet://点击没网
			onRefresh();
			break;
		case R.id.bt_order_history_back:
			finish();
			break;
		}
	}
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 111:
			// Freed before decoding, so refresh and load-more still work even if the reply below
			// cannot be read.
			flag = true;
			tv_plan_trip.setVisibility(View.GONE);
			lin_no_internet.setVisibility(View.GONE);
			lv_Plan_Trip.setVisibility(View.VISIBLE);
			
			LoadingEntity ltEntity = GsonUtils.json2bean(msg.getData().getString("json"), LoadingEntity.class);
			// Two result layers: the outer one must be 1 before the aes payload is decrypted, and
			// the decrypted entity carries its own result and message.
			if (ltEntity.getResult() == 1) {
				String json = ltEntity.getAes();
				try {
					byte[] jsonByte = AESUtil.decrypt(Base64.decode(json), SharedUtil.getString(mContext, "careteAesKey"));
					planTripEnetity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), PlanTripEnetity.class);
					if (planTripEnetity.getResult() == 1) {
						// Appends to the rows already loaded, so each page adds to the list; only
						// onRefresh clears it.
						for (int j = 0; j < planTripEnetity.getTrips().size(); j++) {
							plant=planTripEnetity.getTrips().get(j);
							for (int i = 0; i < planTripEnetity.getSiteNs().size(); i++) {
								siteNs=planTripEnetity.getSiteNs().get(i);
								listsEntity.add(siteNs);	
							}
							listEntity.add(plant);
							
						}
						planTripAdapter.notifyDataSetChanged();
						// The reply's cookie replaces the stored pair, which becomes the parameter
						// name and value of the next request.
						SharedUtil.setString(mContext, "token", planTripEnetity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", planTripEnetity.cookie.token);
					} else {
						Utils.showMessage(mContext, planTripEnetity.getMsg());
						SharedUtil.setString(mContext, "token", planTripEnetity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", planTripEnetity.cookie.token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showMessage(this, ltEntity.getMsg());
			}
			initView();
			onLoad();
			break;
		default:
			// A failed request reaches here (BaseActivity's error message), and frees the next one.
			flag = true;
			break;
		}
	}
	@Override
	public void onRefresh() {
		listsEntity.clear();
		listEntity.clear();
		currentPage = 1;
		postPlan(currentPage);
	}
	@Override
	public void onLoadMore() {
		// Asks for the next page, e.g. 2 after 1. postPlan advances currentPage only when it sends,
		// so no network or a pending request skips no page.
		 postPlan(currentPage + 1);
	}
	  private void onLoad() {
	        // Both are stopped because this one method ends either a refresh or a load-more.
	        lv_Plan_Trip.stopRefresh();
	        lv_Plan_Trip.stopLoadMore();
	        lv_Plan_Trip.setRefreshTime(getTime(loadTime));
	        loadTime = System.currentTimeMillis();
	        planTripAdapter.notifyDataSetChanged();
	    }
	    /**
	     * Formats a millisecond timestamp in the device's time zone as two-digit month-day
	     * followed by 24-hour hours:minutes:seconds.
	     */
	    public static String getTime(long loadTime) {
	        java.util.Date date = new java.util.Date(loadTime);
	        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
	        return sdf.format(date);
	    }
}
