/*
 * Shows a paged, pull-to-refresh list of bags for the site picked in a spinner, seeded by the
 * device location. Each location fix calls geneFirstItems, which sends request code 1092.
 * handleMsg's 1092 branch fills the site spinner. Picking a site, refreshing or loading more calls
 * geneItems with code 1, and that reply is appended to bagList. Both requests put a JSON map
 * encrypted with the "careteAesKey" preference in an "aes" parameter, plus the stored token pair,
 * and each reply's cookie overwrites that pair. currentPage and flag coordinate paging: flag
 * blocks a second load-more until a reply is handled.
 */
package com.valrodor.crowd.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.valrodor.crowd.R;
import com.valrodor.crowd.activity.ShowActivity;
import com.valrodor.crowd.adapter.BagAdapter;
import com.valrodor.crowd.adapter.SpinnerAdapter;
import com.valrodor.crowd.entity.Bag;
import com.valrodor.crowd.entity.DaiqiangBagEntity;
import com.valrodor.crowd.entity.LoadingEntity;
import com.valrodor.crowd.entity.Site;
import com.valrodor.crowd.registration.Base64;
import com.valrodor.crowd.utils.ACacheUtils;
import com.valrodor.crowd.utils.AESFive;
import com.valrodor.crowd.utils.AESUtil;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.TCParameters;
import com.valrodor.crowd.utils.TimeUtils;
import com.valrodor.crowd.utils.Utils;
import com.valrodor.crowd.view.CircleImageView;
import com.valrodor.crowd.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/********************************
 * 主页待搬选择栏
 ********************************/


public class FragmentDaiyun extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
    public static final String TAG = "FragmentDaiyun";
    /**
     * 列表下拉刷新
     **/
    private XListView mListView;
    /**
     * Wraps the same bagList instance that handleMsg appends to, so notifyDataSetChanged is
     * enough. bagList must be cleared in place, never reassigned.
     */
    BagAdapter adapter;
    /**
     * 标记
     **/
    private boolean flag = true;
    /**
     * 刷新或加载时用到的标记（很重要）
     **/
    int mIndex = 1;
    /**
     * 当前的页数：断网或者数据为空时刻刷新数据
     **/
    int currentPage = 1;
    /**
     * 网络判断时用到
     **/
    private LinearLayout lin_no_internet, lin_no_bag;

    /**
     * 网络请求二进制数据——传送
     **/
    private String finllyQiangbao;

    /**
     * 获取待搬列表URl
     **/
    private String getBagUrl = "";

    /**
     * Lives in the activity layout and is filled by MyAsyncTask from the "HeadPath11" URL.
     */
    private CircleImageView headPhoto;
    /**
     * Replaced each time a 1092 reply brings a non-empty site list.
     */
    private SpinnerAdapter siteAdapter;

    /**
     * 搬运袋列表容器
     **/
    List<Bag> bagList = new ArrayList<>();
    /**
     * 搬运点列表容器
     **/
    List<Site> siteList = new ArrayList<>();
    /**
     * 搬运点
     **/
    Site site;
    /**
     * spinner列表
     **/
    private Spinner spinner;

    /**
     * 相应的bagId
     **/
    String bagId = "";
    /**
     * 获取定位
     **/
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Created in initView and stopped in onDestroyView.
     */
    private LocationClient mLocationClient;

    /**
     * The activity's pager. onResume moves it to index 1 once the "aaaaa" preference reads
     * "success".
     */
    private ViewPager viewPager;


    private ShowActivity showActivity;
    private ACacheUtils mCache;
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_daiqiang, container, false);
        // The host activity must be a ShowActivity, or this cast throws.
        showActivity = (ShowActivity) getActivity();
        viewPager = (ViewPager) showActivity.findViewById(R.id.id_page_vp);
        mCache = ACacheUtils.get(showActivity);
        mListView = (XListView) view.findViewById(R.id.list_daiyun);
        mListView.setDividerHeight(0);// 去除加载更多后的横线分割线
        lin_no_internet = (LinearLayout) view.findViewById(R.id.lin_no_internet);
        lin_no_internet.setOnClickListener(this);
        lin_no_bag = (LinearLayout) view.findViewById(R.id.lin_no_bag);
        lin_no_bag.setOnClickListener(this);
        // The spinner and the title view belong to the activity layout, not to this fragment's
        // view.
        spinner = (Spinner) showActivity.findViewById(R.id.spinner);
        txtTitle = (TextView) showActivity.findViewById(R.id.tv_locate);
        // Must run after mListView, spinner and txtTitle are assigned, because it registers
        // listeners on them.
        initView();

        /**自定义的适配器**/
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), siteList);
        spinner.setAdapter(spinnerAdapter);

        headPhoto = (CircleImageView) showActivity.findViewById(R.id.circle_image_head);

        // URL saved by the 1092 branch of handleMsg. A non-null value starts a background download
        // into headPhoto, and onStart and onResume repeat it.
        String headUrl = SharedUtil.getString(context, "HeadPath11");

        if (headUrl != null) {
            new MyAsyncTask().execute(headUrl);
        }
        adapter = new BagAdapter(getActivity(), bagList);
        mListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        String headUrl = SharedUtil.getString(context, "HeadPath11");

        if (headUrl != null) {
            new MyAsyncTask().execute(headUrl);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a page-1 request for the current bagId, which is "" until a site is picked.
        onRefresh();

        String headUrl = SharedUtil.getString(context, "HeadPath11");

        if (headUrl != null) {
            new MyAsyncTask().execute(headUrl);
        }


        // The preference is reset to "" right after it matches, so the pager switch happens once
        // per "success" value.
        if (SharedUtil.getString(getActivity(), "aaaaa") != null) {
            if ("success".equals(SharedUtil.getString(getActivity(), "aaaaa"))) {
                SharedUtil.setString(getActivity(), "aaaaa", "");
                viewPager.setCurrentItem(1);
            }
        }


    }

    /**
     * 1092搬运点列表  1 爆包
     **/


    @Override
    public void handleMsg(Message msg) {
        // Both reply codes set flag back to true, so load-more may run again, and show the list
        // before parsing.
        switch (msg.what) {
            case 1092:
                flag = true;
                lin_no_bag.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                lin_no_internet.setVisibility(View.GONE);
                // The outer reply carries a result and a Base64 "aes" payload. Only result 1 is
                // decrypted, with the same "careteAesKey" used for the request.
                LoadingEntity loadingEntity = GsonUtils.json2bean(msg.getData().getString("json"), LoadingEntity.class);
                if (loadingEntity.getResult() == 1) {
                    String json = loadingEntity.getAes();
                    try {
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(getActivity(), "careteAesKey"));
                        Gson gson = new Gson();
                        // The decrypted bytes are read as UTF-8, trimmed and passed through
                        // AESFive.filter before Gson parses them. A failure at any of these steps
                        // ends in the catch and shows "请求出错".
                        DaiqiangBagEntity daiqiangBagEntity = gson.fromJson(AESFive.filter(new String(jsonByte, "UTF-8").trim()), DaiqiangBagEntity.class);

                        if (daiqiangBagEntity.getResult() == 1) {

                            if (daiqiangBagEntity.getUser() != null) {

                                // Saves the head image URL under the key that onStart and onResume
                                // read.
                                SharedUtil.setString(context, "HeadPath11", daiqiangBagEntity.getUser().getHead_oss());
                            }
                            // The sites are re-serialized to text and parsed as List<Site>, which
                            // replaces the siteList reference that the spinner listener reads.
                            siteList = gson.fromJson(daiqiangBagEntity.getsSites().toString(), new TypeToken<List<Site>>() {
                            }.getType());

                            // With no sites, the title falls back to "去外地" and the no-bag panel
                            // replaces the list.
                            if (siteList == null || siteList.size() == 0) {
                                txtTitle.setText("去外地");
                                lin_no_bag.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                                lin_no_internet.setVisibility(View.GONE);
                            } else {
                                siteAdapter = new SpinnerAdapter(getActivity(), siteList);
                                spinner.setAdapter(siteAdapter);
                            }

                            // Cookie name and value are stored as "token" and "tokenValues". The
                            // next request sends them as one parameter whose name is the cookie
                            // name. A null cookie throws here and ends in the catch.
                            SharedUtil.setString(getActivity(), "token", daiqiangBagEntity.getCookie().name);
                            SharedUtil.setString(getActivity(), "tokenValues", daiqiangBagEntity.getCookie().token);

                        } else {

                            Utils.showMessage(getActivity(), daiqiangBagEntity.getMsg());
                            // On a non-1 inner result, only "token" is updated and "tokenValues"
                            // keeps its old value.
                            SharedUtil.setString(getActivity(), "token", daiqiangBagEntity.getCookie().name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showMessage(getActivity(), "请求出错");
                    }
                } else {

                    // A non-1 outer result only shows the server message, and the lists are left
                    // as they are.
                    Utils.showMessage(getActivity(), loadingEntity.getMsg());
                }
                break;
            case 1:
                flag = true;
                lin_no_bag.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                lin_no_internet.setVisibility(View.GONE);
                LoadingEntity loadEntity = GsonUtils.json2bean(msg.getData().getString("json"), LoadingEntity.class);
                if (loadEntity.getResult() == 1) {
                    String json = loadEntity.getAes();
                    try {
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        Gson gson = new Gson();
                        DaiqiangBagEntity daiqiangBagEntity = gson.fromJson(AESFive.filter(new String(jsonByte, "UTF-8").trim()), DaiqiangBagEntity.class);

                        if (daiqiangBagEntity != null && daiqiangBagEntity.getResult() == 1) {

                            // An empty page steps currentPage back, so the next load-more asks for
                            // the same page again. For example, if page 3 is empty, currentPage
                            // drops to 2 and the next load-more asks for 3 again. The no-bag panel
                            // shows only when nothing was loaded at all.
                            if (daiqiangBagEntity.getBags().size() == 0) {
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                if (bagList.size() == 0) {
                                    mListView.setVisibility(View.GONE);
                                    lin_no_internet.setVisibility(View.GONE);
                                    lin_no_bag.setVisibility(View.VISIBLE);
                                }
                            } else {

                                // Appends in server order. The adapter sees the new rows at the
                                // notifyDataSetChanged inside onLoad.
                                for (int i = 0; i < daiqiangBagEntity.getBags().size(); i++) {

                                    bagList.add(daiqiangBagEntity.getBags().get(i));
                                }
                            }
                        }

                        if (daiqiangBagEntity != null && daiqiangBagEntity.getUser() != null && daiqiangBagEntity.getUser().getVerify() != null) {

                            // "verify" is overwritten only when the reply includes a user with a
                            // verify value.
                            SharedUtil.setString(getActivity(), "verify", daiqiangBagEntity.getUser().getVerify());
                        }

                        SharedUtil.setString(getActivity(), "token", daiqiangBagEntity.getCookie().name);
                        SharedUtil.setString(getActivity(), "tokenValues", daiqiangBagEntity.getCookie().token);
                    } catch (Exception e) {

                        e.printStackTrace();
                        Utils.showMessage(getActivity(), "请求出错");
                    }


                } else {
                    Utils.showMessage(getActivity(), loadEntity.getMsg());
                }
                // Runs for every outcome of code 1, including errors, so the pull indicators
                // always stop after a reply.
                onLoad();
                break;
        }
    }

    /**
     * 定位获取当地搬运点
     **/
    private void initView() {

        mLocationClient = new LocationClient(getContext());
        // Each non-null fix stores latitude and longitude and re-requests the site list, so every
        // fix sends a new 1092 request.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    latitude = bdLocation.getLatitude();
                    longitude = bdLocation.getLongitude();
                    geneFirstItems();
                }
            }
        });
        Utils.DingWei(mLocationClient);
        mHandler = new Handler();
        // Pull-to-refresh and load-more gestures call back into this fragment's onRefresh and
        // onLoadMore.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());

        /**
         * 选择相应的搬运点
         */
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards siteList.get, which would throw on an empty list.
                if (siteList == null || siteList.size() == 0) {
                    txtTitle.setText("去外地");
                } else {

                    // Switching sites resets paging to page 1 and clears old bags before
                    // requesting the new site's first page.
                    site = siteList.get(position);
                    bagId = site.getId();
                    currentPage = 1;
                    bagList.clear();
                    geneItems(bagId);
                    // Notifies right away, so the cleared list is drawn empty while the request is
                    // pending.
                    adapter.notifyDataSetChanged();
                    txtTitle.setText(siteList.get(position).getName());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * 用来判断的焦点
     **/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {// 当获取到焦点时，autoRefresh

            mListView.autoRefresh();
        }
    }

    /**
     * 1092搬运点列表  1 爆包
     **/
    private void geneFirstItems() {
        System.out.println("Fragment:Daiyun");
        if (Utils.isNetworkAvailable(getActivity())) {
            System.out.println("flag");
            // Same endpoint as geneItems. This request carries no siteId, and its reply is tagged
            // 1092 instead of 1.
            getBagUrl = getResources().getString(R.string.daiqiang_url);

            String timeDate = TimeUtils.TimeData();

            Map<String, String> map = new HashMap<>();
            // Before the first fix, latitude and longitude are still 0.0 and are sent as "0.0".
            map.put("lat", String.valueOf(latitude));
            map.put("lng", String.valueOf(longitude));
            map.put("page", String.valueOf(currentPage));
            map.put("time", timeDate);
            try {
                // The map is serialized to JSON, encrypted with the "careteAesKey" preference and
                // Base64-encoded into the "aes" parameter.
                byte[] qiangbao = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(getContext(), "careteAesKey"));
                finllyQiangbao = Base64.encode(qiangbao);
                TCParameters tcParameters = new TCParameters();
                tcParameters.add("aes", finllyQiangbao);
                tcParameters.add("verApp", "1.0");
                tcParameters.add("app", "com.valrodor.crowd");
                tcParameters.add("platform", "Android");


                // The parameter's name is the stored cookie name and its value the stored token,
                // both written by the previous reply.
                tcParameters.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                getData(1092, getBagUrl, tcParameters, "POST");
                System.out.println("post");


            } catch (Exception e) {

                // A failure here is only printed: no request goes out and the views stay as they
                // were.
                e.printStackTrace();
            }


        } else {
            // Offline, the no-internet panel replaces the list, and tapping it calls onRefresh to
            // retry.
            mListView.setVisibility(View.GONE);
            lin_no_bag.setVisibility(View.GONE);
            lin_no_internet.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 1092搬运点列表  1 爆包
     **/
    final void geneItems(String id) {

        if (Utils.isNetworkAvailable(getActivity())) {
            getBagUrl = getResources().getString(R.string.daiqiang_url);

            String timeDate = TimeUtils.TimeData();

            Map<String, String> map = new HashMap<>();
            map.put("lat", String.valueOf(latitude));
            map.put("lng", String.valueOf(longitude));
            map.put("page", String.valueOf(currentPage));
            // The selected site's id. bagId starts as "", so requests made before any selection
            // send an empty siteId.
            map.put("siteId", String.valueOf(id));
            map.put("time", timeDate);
            try {
                byte[] qiangbao = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(getContext(), "careteAesKey"));
                finllyQiangbao = Base64.encode(qiangbao);
                TCParameters tcParameters = new TCParameters();
                tcParameters.add("aes", finllyQiangbao);
                tcParameters.add("verApp", "1.0");
                tcParameters.add("app", "com.valrodor.crowd");
                tcParameters.add("platform", "Android");
                tcParameters.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                getData(1, getBagUrl, tcParameters, "POST");


            } catch (Exception e) {
                // Setting flag to true and stopping the indicators lets pull and load-more work
                // again after a failed encryption or send.
                flag = true;
                onLoad();
            }


        } else {
            // Offline, no request is sent and flag is left as the caller set it until a later
            // reply resets it.
            mListView.setVisibility(View.GONE);
            lin_no_bag.setVisibility(View.GONE);
            lin_no_internet.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stops location fixes, so the listener no longer calls geneFirstItems after the view is
        // gone.
        mLocationClient.stop();
        super.onDestroyView();
    }

    /**
     * Assigned in onCreateView from the activity layout. The spinner listener and the 1092 branch
     * write the site name or "去外地" into it.
     */
    TextView txtTitle;

    @Override
    public void onRefresh() {
        // flag ends up false and turns true again inside handleMsg (or when geneItems cannot
        // build the request), so load-more stays blocked until a response is handled.
        flag = true;
        // 更新列表
        flag = false;

        // Page 1 with a cleared list. Notifying at once shows the empty list until handleMsg
        // appends the reply.
        currentPage = 1;
        bagList.clear();
        geneItems(bagId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        System.out.println("加载更多");
        // Only one load-more runs at a time. For example, currentPage 2 becomes 3 and page 3 is
        // requested. flag returns to true when handleMsg handles the reply or geneItems fails to
        // send.
        if (flag) {
            flag = false;
            currentPage++;
            geneItems(bagId);

            System.out.println("loadmore");
        }
    }

    /**
     * Month-day hour:minute text shown as the last refresh time.
     */
    private String getTime() {
        // 获取时间
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 停止下拉刷新，恢复默认
     */
    void onLoad() {
        // Called after each code-1 reply and on a geneItems failure to end both gesture
        // animations.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // 更新刷新时间
        mListView.setRefreshTime(getTime());
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        // Both empty-state panels act as retry buttons through onRefresh.
        switch (v.getId()) {

            case R.id.lin_no_internet:
                onRefresh();
                break;

            case R.id.lin_no_bag:
                onRefresh();
                break;

        }
    }

    /**
     * Downloads the head image off the main thread. onPostExecute then shows it in headPhoto and
     * stores it in mCache under "headPhoto".
     */
    class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On any download or decode failure the bitmap is null, and null is passed to both
            // setImageBitmap and the cache.
            headPhoto.setImageBitmap(bitmap);
            mCache.put("headPhoto", bitmap);
        }


        @Override
        protected Bitmap doInBackground(String... params) {

            String url = params[0];

            Bitmap bitmap = null;


            try {
                URL myUrl = new URL(url);
                URLConnection mConnection = myUrl.openConnection();
                InputStream is = mConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                try {
                    // Waits 3000 ms on the background thread before decoding the stream.
                    Thread.sleep(3000);
                    bitmap = BitmapFactory.decodeStream(bis);
                } finally {
                    // The finally block closes both streams even when decoding or the wait fails.
                    // The exceptions are printed and doInBackground returns null.
                    is.close();
                    bis.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            return bitmap;
        }
    }
}
