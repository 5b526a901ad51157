/*
 * Shows the user's notices page by page, with pull to refresh and scroll to load more.
 * noticeFromService() puts the page number and a time stamp into a JSON map, encrypts it with the
 * key stored under careteAesKey, Base64-encodes it and posts it as request code 100 with the saved
 * token pair. handleMsg decrypts the reply with the same key, saves the new token pair and appends
 * the notices to the list the adapter shows. The flag field allows one pending request at a time,
 * and mIndex and currentPage hold the page asked for.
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
import com.valrodor.crowd.adapter.NoticeAdapter;
import com.valrodor.crowd.entity.NoticeEntity;
import com.valrodor.crowd.entity.NoticeTokenEntity;
import com.valrodor.crowd.entity.Notice_notices_Entity;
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
 * 消息通知
 *
 */

public class NoticeActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener {
	private Context mContext;
	private TextView tv_no_notice;
	private XListView lv_notice;
	private Handler mHandler;
	private LinearLayout ll_my_stroke;
	private String page;
	/**
	 * Base64 text of the most recently encrypted request.
	 */
	private String finllyPage;
	/**
	 * Page number sent to the server, 1-based; it is kept equal to currentPage.
	 */
	private int mIndex = 1;
	private int currentPage = 1;
	private List<Notice_notices_Entity> notices = new ArrayList<>();
	private NoticeAdapter adapter;
	private Notice_notices_Entity notice;
	//网络异常
	private LinearLayout lin_no_internet;
	/**
	 * True when no request is waiting for its reply; handleMsg sets it back for every message.
	 */
	private boolean flag=true;

	@Override
	public void handleMsg(Message msg) {
		// Only code 100 is parsed; any other code skips straight to the flag reset below.
		switch (msg.what) {
		// 获取列表
		case 100:
			NoticeEntity noticeEntity = GsonUtils.json2bean(msg.getData()
					.getString("json"), NoticeEntity.class);
			// Any result other than 1 leaves the list untouched.
			if (noticeEntity.getResult() == 1) {
				String json = noticeEntity.getAes();
				try {
					// The aes field is Base64 of data encrypted with the same stored key that
					// encrypted the request.
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(mContext, "careteAesKey"));
					NoticeTokenEntity vcEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8").trim()),
							NoticeTokenEntity.class);
					if (vcEntity.getResult() == 1){
						// The name and value saved here become the extra parameter pair of the
						// next request.
						SharedUtil.setString(mContext,"token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
						if(vcEntity.getNotices().size()==0){
							// An empty page after a load-more steps both counters back, so the
							// next load-more asks for the same page again. At page 3 they drop to
							// 2, and the next load-more requests 3.
							if(mIndex>1){
								currentPage--;
								mIndex--;
							}
							// The placeholder appears only when nothing has loaded at all; tapping
							// it brings the list back and refreshes.
							if(notices.size()==0){
								tv_no_notice.setVisibility(View.VISIBLE);
								lv_notice.setVisibility(View.GONE);
								tv_no_notice.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										lv_notice.setVisibility(View.VISIBLE);
										tv_no_notice.setVisibility(View.GONE);
										onRefresh();
									}
								});
							}
						}else {
							// Pages accumulate here; only onRefresh empties the list.
							for(int i=0;i<vcEntity.getNotices().size();i++){
								notices.add(vcEntity.getNotices().get(i));
							}
							adapter.notifyDataSetChanged();
						}
						vcEntity.getNotices().clear();
					} else {
						// The token pair is saved even when the inner result is not 1.
						SharedUtil.setString(mContext,"token", vcEntity.cookie.name);
						SharedUtil.setString(mContext, "tokenValues", vcEntity.cookie.token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after any message, readable or not, so a failed decrypt still frees the next
		// request.
		flag=true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mContext = this;
		// 控件初始化
		tv_no_notice = (TextView) findViewById(R.id.tv_no_notice);
		lv_notice = (XListView) findViewById(R.id.lv_notice);
		//没有网络
		lin_no_internet= (LinearLayout) findViewById(R.id.lin_no_internet);
		lin_no_internet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lv_notice.setVisibility(View.VISIBLE);
				tv_no_notice.setVisibility(View.GONE);
				lin_no_internet.setVisibility(View.GONE);
				onRefresh();
			}
		});
		// 获取通知
		noticeFromService();
		// initView creates mHandler and the adapter, so onRefresh and onLoadMore must not run
		// before it.
		initView();
	}

	private void initView(){
		tv_no_notice=(TextView)findViewById(R.id.tv_no_notice);
		lv_notice = (XListView)findViewById(R.id.lv_notice);
		lin_no_internet= (LinearLayout) findViewById(R.id.lin_no_internet);
		mHandler = new Handler();
		lv_notice = (XListView)findViewById(R.id.lv_notice);
		//去掉默认分割线
		lv_notice.setDividerHeight(0);
		lv_notice.setPullRefreshEnable(true);
		lv_notice.setPullLoadEnable(true);
		lv_notice.setAutoLoadEnable(true);
		lv_notice.setXListViewListener(this);
		lv_notice.setRefreshTime(getTime());
		// The adapter wraps this same notices list, so a change to it shows after
		// notifyDataSetChanged.
		adapter = new NoticeAdapter(notices,NoticeActivity.this);
		lv_notice.setAdapter(adapter);
	}

	private String getTime() {
		// Month-day hour:minute, shown as the list's last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private void noticeFromService(){
		// Without a network nothing is sent and flag is left as it was.
		if (Utils.isNetworkAvailable(mContext)){
			if(flag){
				flag=false;
				String timeDate = TimeUtils.TimeData();
				String url = getResources().getString(R.string.ccd_notice_url);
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
					// No reply will come after a failure here, so the flag is restored at once.
					flag=true;
				}
			}
		}else {
			// Both the list and the empty-list text are hidden so only the retry panel shows.
			lv_notice.setVisibility(View.GONE);
			tv_no_notice.setVisibility(View.GONE);
			lin_no_internet.setVisibility(View.VISIBLE);
		}
	}

	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.bt_notice_back:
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
					notices.clear();
				}
				noticeFromService();
				// Right after a reset this shows the emptied list until the reply arrives.
				adapter.notifyDataSetChanged();
				// The pull spinners stop at once; they do not wait for the reply.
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
				// on its way they stay, since noticeFromService() sends nothing then.
				if(flag){
					mIndex=++currentPage;
				}
				noticeFromService();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
	}

	//停止刷新和加载，更新刷新时间
	private void onLoad() {
		lv_notice.stopRefresh();
		lv_notice.stopLoadMore();
		lv_notice.setRefreshTime(getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_no_internet:
				// Retries with the current page; unlike the panel's own listener it resets
				// nothing.
				noticeFromService();
				break;
			default:
				break;
		}
	}
}
