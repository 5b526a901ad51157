/*
 * Shows a paged list of bags fetched from a server, with pull-to-refresh and load-more on an
 * XListView. geneItems encrypts the page number and time with the stored AES key, Base64-encodes
 * the result and posts it under code 1092; handleMsg handles that code by decrypting the reply,
 * appending bags to the list the adapter shares, storing the returned token and calling onLoad to
 * stop the list indicators. The fields flag and currentPage are shared by these steps: flag blocks
 * a second request while one is pending, and currentPage is stepped back when a page brings
 * nothing. Each row opens a scan screen or a cancel screen for its bag.
 */
package com.valrodor.crowd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrodor.crowd.R;
import com.valrodor.crowd.activity.BagIsCancelActivity;
import com.valrodor.crowd.activity.LoadingActivity;
import com.valrodor.crowd.activity.MipcaActivityCapture;
import com.valrodor.crowd.entity.Bag;
import com.valrodor.crowd.entity.DaiqiangBagEntity;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;
import com.valrodor.crowd.widget.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragmentYijie extends BaseFragment implements XListView.IXListViewListener {
    /**
     * The same list instance is handed to the adapter, so rows appended in handleMsg appear after
     * notifyDataSetChanged, and onRefresh empties it.
     */
    private List<Bag> bags = new ArrayList<Bag>();


    private LinearLayout lin_no_internet;
    private XListView mListView;
    YijieBagAdapter adapter;
    private Handler mHandler;
    public static final String TAG = "FragmentYijie";
    private int cancelBaglocation = 0;
    private String grabBagsUrl;
    /**
     * Holds the Base64 text of the most recently encrypted request body built in geneItems.
     */
    private String finllyQiangbao;
    private String userId = "";
    /**
     * Page number sent as "page". onRefresh resets it to 1, onLoadMore raises it before the
     * request, and handleMsg lowers it again (never below 1) when a page fails or is empty. For
     * example, from page 2 a load-more asks for 3; if 3 is empty it returns to 2, so the next
     * load-more asks for 3 again.
     */
    private int currentPage = 1;
    private LinearLayout lin_no_bag;
    /**
     * Refresh and load-more run only while this is true. They set it false when a request starts,
     * and it becomes true again when a 1092 response is handled or the phone is found offline.
     */
    private boolean flag = true;
    /**
     * Request code that ties the scan screen's result back to this fragment.
     */
    private static final int SCANNING_REQUEST_CODE = 1;

    private TextView txtShow;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1092:
                // Set before any parsing so that every outcome of a 1092 reply, including the
                // exception path, allows the next refresh or load-more.
                flag = true;
                LoadingEntity loadEntity = GsonUtils.json2bean(msg.getData().getString("json"), LoadingEntity.class);
                if (loadEntity.getResult() == 1) {
                    String json = loadEntity.getAes();
                    byte[] jsonByte = null;
                    try {
                        jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        Gson gson = new Gson();
                        DaiqiangBagEntity entity = gson.fromJson(AESFive.filter(new String(jsonByte, "UTF-8").trim()), DaiqiangBagEntity.class);
                        if (entity == null || entity.getResult() != 1) {
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            Utils.showMessage(getActivity(), entity.getMsg());
                            // The cookie name and token are stored even on a failed result, so the
                            // next request in geneItems carries the newest pair.
                            SharedUtil.setString(getActivity(), "token", entity.getCookie().name);
                            SharedUtil.setString(getActivity(), "tokenValues", entity.getCookie().token);
                        } else {
                            if (entity.getBags().size() == 0) {
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                // The empty panel replaces the list only when nothing is shown at
                                // all; an empty later page leaves the rows already loaded in
                                // place.
                                if (bags.size() == 0) {
                                    mListView.setVisibility(View.GONE);
                                    lin_no_internet.setVisibility(View.GONE);
                                    lin_no_bag.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // New bags are appended after the existing rows in the order the
                                // server returned them.
                                for (int i = 0; i < entity.getBags().size(); i++) {
                                    bags.add(entity.getBags().get(i));
                                    System.out.println("获取到集合数据：" + entity.getBags().get(i).toString());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // Only the entity's own list is cleared here; the copied items remain
                            // in bags.
                            entity.getBags().clear();
                            SharedUtil.setString(getActivity(), "token", entity.getCookie().name);
                            SharedUtil.setString(getActivity(), "tokenValues", entity.getCookie().token);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showMessage(getActivity(), "请求出错");
                    }
                } else {
                    Utils.showMessage(getActivity(), loadEntity.getMsg());
                }
                // Runs for every 1092 reply so that whichever indicator started the request,
                // refresh or load-more, is stopped.
                onLoad();
                break;

            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_yijie, container, false);
        txtShow = (TextView) view.findViewById(R.id.txtShow);
        lin_no_internet = (LinearLayout) view.findViewById(R.id.lin_no_internet);
        // Tapping the no-network panel retries by calling onRefresh, which does nothing while a
        // request is pending.
        lin_no_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        lin_no_bag = (LinearLayout) view.findViewById(R.id.lin_no_bag);

        mListView = (XListView) view.findViewById(R.id.list_yijie);
        mListView.setDividerHeight(0);
        initView();

        adapter = new YijieBagAdapter(bags);
        mListView.setAdapter(adapter);
        // Must come after setAdapter, because onRefresh calls adapter.notifyDataSetChanged.
        isLogin();
        return view;
    }

    private void isLogin() {
        // A user who is not logged in is sent to LoadingActivity and no list request is made.
        if (!SharedUtil.getBoolean(context, "isLogined", false)) {
            startActivity(new Intent(getActivity(), LoadingActivity.class));
        } else {
            onRefresh();
        }
    }

    private void initView() {
        mHandler = new Handler();

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        // Sets the "last refreshed" label from getTime.
        mListView.setRefreshTime(getTime());
    }

    void geneItems() {
        System.out.println("Fragment:yijie");
        // Resets the views to the list before the network check, so a successful reply shows in
        // the list and the offline branch can switch to the no-network panel.
        mListView.setVisibility(View.VISIBLE);
        lin_no_bag.setVisibility(View.GONE);
        lin_no_internet.setVisibility(View.GONE);
        if (Utils.isNetworkAvailable(getActivity())) {
            grabBagsUrl = getResources().getString(R.string.getGrabBags_url);
            String timeDate = TimeUtils.TimeData();
            // The map holds only the page and the time. It is serialised to JSON, AES-encrypted
            // with the key stored under "careteAesKey", and Base64-encoded into the "aes"
            // parameter.
            Map map = new HashMap();
            map.put("page", String.valueOf(currentPage));
            map.put("time", timeDate);
            byte[] qiangbao;
            try {
                qiangbao = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                finllyQiangbao = Base64.encode(qiangbao);
                TCParameters params = new TCParameters();
                params.add("aes", finllyQiangbao);
                params.add("verApp", "1.0");
                params.add("app", "com.valrodor.crowd");
                params.add("platform", "Android");
                // the stored token name is used as the parameter key for the token value
                params.add(SharedUtil.getString(context, "token"),
                        SharedUtil.getString(context, "tokenValues"));
                getData(1092, grabBagsUrl, params, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, no request is made, so flag is restored and onLoad is called here instead
            // of in handleMsg.
            flag = true;
            mListView.setVisibility(View.GONE);
            lin_no_bag.setVisibility(View.GONE);
            lin_no_internet.setVisibility(View.VISIBLE);
            onLoad();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus starts the list's own auto refresh.
        if (hasFocus) {
            mListView.autoRefresh();
        }
    }

    /**
     * Reads rows by position from the list it was given; the item id is simply the position.
     */
    public class YijieBagAdapter extends BaseAdapter {
        private boolean result = false;
        private List<Bag> data;
        private LayoutInflater inflater;

        public YijieBagAdapter(List<Bag> data) {
            super();
            this.data = data;

        }

        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public Object getItem(int position) {

            return data.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Bag bag = data.get(position);
            ViewHolder viewHolder;
            // A new row view is inflated only when none is offered for reuse; reused views keep
            // their ViewHolder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_yijie_bag, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_from_place = (TextView) convertView.findViewById(R.id.tv_yijie_from_place);
                viewHolder.tv_to_place = (TextView) convertView.findViewById(R.id.tv_yijie_to_place);
                viewHolder.tv_from_time = (TextView) convertView.findViewById(R.id.tv_yijie_from_time);
                viewHolder.tv_to_time = (TextView) convertView.findViewById(R.id.tv_yijie_to_time);
                viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_yijie_number);
                viewHolder.tv_reword = (TextView) convertView.findViewById(R.id.tv_yijie_reword);
                viewHolder.bt_grab_bag = (Button) convertView.findViewById(R.id.bt_yijie_tadk_bag);
                viewHolder.bt_cancel = (Button) convertView.findViewById(R.id.bt_yijie_cancal_bag);
                viewHolder.tv_yijie_can_grab = (TextView) convertView.findViewById(R.id.tv_yijie_can_grab);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.tv_from_place.setText(bag.getSite_send_name());
            viewHolder.tv_to_place.setText(bag.getSite_receive_name());
            viewHolder.tv_from_time.setText(bag.getTime_start());
            viewHolder.tv_to_time.setText(bag.getTime_end());
            viewHolder.tv_number.setText(bag.getState_name());
            viewHolder.tv_reword.setText(bag.getCommission());
            viewHolder.tv_yijie_can_grab.setText(bag.getState_name());
            final String id = bag.getId();
            // State "2" hides both buttons. Visibility is set in both branches because a reused
            // row may carry the previous bag's setting.
            if ("2".equals(bag.getState())) {
                viewHolder.bt_cancel.setVisibility(View.GONE);
                viewHolder.bt_grab_bag.setVisibility(View.GONE);
            } else {
                viewHolder.bt_cancel.setVisibility(View.VISIBLE);
                viewHolder.bt_grab_bag.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on every bind so that the captured id and bag belong to the
            // row now shown.
            viewHolder.bt_grab_bag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The bag id travels to the scan screen under the extra "yijiebag".
                    intent.putExtra("yijiebag", id);
                    // The scan result comes back to this fragment under SCANNING_REQUEST_CODE.
                    startActivityForResult(intent, SCANNING_REQUEST_CODE);

                }
            });

            viewHolder.bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel screen opens only with a network; otherwise the list is swapped
                    // for the no-network panel.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        Intent intent = new Intent(getActivity(), BagIsCancelActivity.class);
                        intent.putExtra("cancelBagId", bag.getId());
                        startActivity(intent);
                    } else {
                        mListView.setVisibility(View.GONE);
                        lin_no_bag.setVisibility(View.GONE);
                        lin_no_internet.setVisibility(View.VISIBLE);
                    }
                }
            });
            return convertView;
        }

    }

    public class ViewHolder {
        TextView tv_from_place;
        TextView tv_to_place;
        TextView tv_from_time;
        TextView tv_to_time;
        TextView tv_number;
        TextView tv_reword;
        TextView tv_yijie_can_grab;
        Button bt_grab_bag;
        Button bt_cancel;
    }

    @Override
    public void onRefresh() {

        if (flag) {
            flag = false;
            currentPage = 1;
            bags.clear();
            adapter.notifyDataSetChanged();
            geneItems();
        }
    }

    @Override
    public void onLoadMore() {
        // Guarded by flag like onRefresh, so repeated auto-load triggers send at most one request
        // until a reply or offline result arrives.
        if (flag) {
            flag = false;
            currentPage++;
            geneItems();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private String getTime() {
        // Formats the current moment as month-day hour:minute for the refresh label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    void onLoad() {
        // Both indicators are stopped whichever one was running; stopping an idle one is part of
        // the same call.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen. On first creation it follows the onRefresh from
        // isLogin and is ignored while that request is pending. When the phone is offline, flag is
        // already true again, so it runs a second time.
        onRefresh();

    }

    /**
     * Calls geneItems and then onLoad straight away, so the indicators stop as soon as the request
     * is sent, before handleMsg receives the reply.
     */
    static class LoadRunnable implements Runnable {
        final FragmentYijie fragment;

        LoadRunnable(FragmentYijie fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.geneItems();
            fragment.onLoad();
        }
    }

    /**
     * The same as LoadRunnable, with an extra adapter redraw between sending the request and
     * stopping the indicators.
     */
    static class LoadAndRedrawRunnable implements Runnable {
        final FragmentYijie fragment;

        LoadAndRedrawRunnable(FragmentYijie fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.geneItems();
            fragment.adapter.notifyDataSetChanged();
            fragment.onLoad();
        }
    }

}
