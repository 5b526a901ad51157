/*
 * Hosts the main screen: a two-page ViewPager of fragments under a pair of tab labels with a
 * sliding underline, plus a side drawer of menu entries, a head photo and account buttons.
 * onCreate starts a background image download, sets context, then builds the views and sizes the
 * underline, so initView must run after context is assigned and before initTabLineWidth. Most
 * navigation goes through one gate: without the isLogined flag it opens LoadingActivity, with
 * verify equal to "1" the requested screen, and otherwise SelfActivity. The start, restart and
 * resume callbacks refresh the verification badge and the shown name from SharedUtil, and two back
 * presses within two seconds end the process.
 */
package com.valrodor.crowd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.valrodor.crowd.R;
import com.valrodor.crowd.adapter.DrawerItemEntityAdapter;
import com.valrodor.crowd.adapter.FragmentAdapter;
import com.valrodor.crowd.entity.DrawerItemEntity;
import com.valrodor.crowd.entity.Site;
import com.valrodor.crowd.fragment.FragmentDaiyun;
import com.valrodor.crowd.fragment.FragmentYijie;
import com.valrodor.crowd.utils.ACacheUtils;
import com.valrodor.crowd.utils.SharedUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener itself, so every view registered in initView with
 * setOnClickListener(this) is handled by the single onClick switch keyed by view id.
 */
public class ShowActivity extends FragmentActivity implements View.OnClickListener{
	private ViewPager mPageVp;
	/**
	 * Page order here fixes the ViewPager indices: index 0 is the fragmentDaiyun page and index 1
	 * the fragmentYijie page, which onClick, onPageSelected and onPageScrolled all assume.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentYijie fragmentYijie;
	private FragmentDaiyun fragmentDaiyun;
	private DrawerLayout drawerLayout;
	private ImageButton imgMenu,bt_menu_back;
	private ImageView locate_go;
	private Button post_strok;

	private ImageButton img_exit;
	private ImageView imgTabLine;
	private FragmentManager fragmentManager=getSupportFragmentManager();
	private LinearLayout fragmentLayout,leftLayout;
	private TextView txtDaiyun,txtYijie;
	private LinearLayout txtMessage,txtWallet;
	private TextView locate_place;
	private ImageView iv_show_vip;
	private FragmentAdapter mFragmentAdapter;
	/**
	 * Index of the page last reported by onPageSelected; onPageScrolled reads it to choose the
	 * direction in which the underline moves.
	 */
	private int currentIndex;
	/**
	 * Display width in pixels, set by initTabLineWidth; the underline is half of it wide and moves
	 * by half of it per page.
	 */
	private int screenWidth;
	private PostStrokeActivity postStrokeActivity=new PostStrokeActivity();
	private List<DrawerItemEntity> entityList=new ArrayList<DrawerItemEntity>();
	private Context context;
	private Bitmap login_cameraBitmap;//头像Bitmap
	private ImageView headPhoto; //头像ImageView
	/**
	 * Static, so the double-back flag is shared by every instance of this activity, and it is also
	 * written from the Timer thread in exitBy2Click.
	 */
	private static Boolean isExit = false;
	
	Spinner spinner;
	private LocationClient mLocationClient = null;
	private List<Site> siteList;
	private ListView listDrawer;
	private TextView login;
	/**
	 * Obtained in initView; onResume reads the bitmap stored under the key headPhoto from it.
	 */
	private ACacheUtils mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_show);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		// Starts the logo download on its own thread, so onCreate does not wait for the network.
		loadLogo();
		// context has to be set before initView, which passes it to ACacheUtils and SharedUtil;
		// initTabLineWidth must follow initView because it needs imgTabLine to be looked up.
		context=this;
		initView();
		initTabLineWidth();
		String name=SharedUtil.getString(context, "realname");
		if((name==null)&&(!"".equals(name))){
			login.setText("登录/注册");
		}else{
			login.setText(SharedUtil.getString(context, "realname"));
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if("1".equals(SharedUtil.getString(context, "verify"))){
			iv_show_vip.setImageResource(R.drawable.auth_ok);
			SharedUtil.getString(context, "HeadPath11");
		}else{
			iv_show_vip.setImageResource(R.drawable.auth);
		}
		String name=SharedUtil.getString(context, "realname");
		if((name==null)&&(!"".equals(name))){
			login.setText("登录/注册");
		}else{
			login.setText(SharedUtil.getString(context, "realname"));
		}
	}

	
	/**
	 * Besides the same badge and name refresh, pairs MobclickAgent.onResume with the call in
	 * onPause and reloads the head photo, falling back to head_default when the cache holds no
	 * bitmap under headPhoto.
	 */
	protected void onResume() {
		super.onResume();
		if("1".equals(SharedUtil.getString(context, "verify"))){
			iv_show_vip.setImageResource(R.drawable.auth_ok);
			SharedUtil.getString(context, "HeadPath11");
		}else{
			iv_show_vip.setImageResource(R.drawable.auth);
		}
		String name=SharedUtil.getString(context, "realname");
		if((name==null)&&(!"".equals(name))){
			login.setText("登录/注册");
		}else{
			login.setText(SharedUtil.getString(context, "realname"));
		}
		MobclickAgent.onResume(this);
		if (mCache.getAsBitmap("headPhoto")==null) {
			headPhoto.setImageResource(R.drawable.head_default);
		}else{
			headPhoto.setImageBitmap(mCache.getAsBitmap("headPhoto"));
		}
	}
	
	
	
	/**
	 * Sets the badge to auth_ok or auth on each start, so a verify value changed while another
	 * screen was in front shows once this activity is visible again.
	 */
	protected void onStart() {
		super.onStart();
		if("1".equals(SharedUtil.getString(context, "verify"))){
			iv_show_vip.setImageResource(R.drawable.auth_ok);
			SharedUtil.getString(context, "HeadPath11");
		}else{
			iv_show_vip.setImageResource(R.drawable.auth);
		}
		String name=SharedUtil.getString(context, "realname");
		if((name==null)&&(!"".equals(name))){
			login.setText("登录/注册");
		}else{
			login.setText(SharedUtil.getString(context, "realname"));
		}
	}
	
	
	
	/**
	 * Looks up the views, registers this activity as their click listener, wires the drawer and
	 * pager listeners and fills the drawer list. Only the auth_ok badge is set here; the auth
	 * image for unverified users comes from onStart, which follows onCreate.
	 */
	private void initView(){
		mCache=ACacheUtils.get(context);
		headPhoto=(ImageView) findViewById(R.id.circle_image_head);
		headPhoto.setOnClickListener(this);
		iv_show_vip=(ImageView) findViewById(R.id.iv_show_vip);
		if("1".equals(SharedUtil.getString(context, "verify"))){
			iv_show_vip.setImageResource(R.drawable.auth_ok);
			SharedUtil.getString(context, "HeadPath11");
		}
		fragmentLayout=(LinearLayout) findViewById(R.id.fragment_layout);
		View view=findViewById(R.id.show_lin2);
		// An alpha of 230 out of 255 leaves the show_lin2 background mostly opaque.
		view.getBackground().setAlpha(230);
		txtDaiyun=(TextView) findViewById(R.id.top_txt_daiqiang);
		txtDaiyun.setOnClickListener(this);
		txtYijie=(TextView) findViewById(R.id.top_txt_yiqiang);
		txtYijie.setOnClickListener(this);
		imgMenu=(ImageButton) findViewById(R.id.imgMenu);
		imgMenu.setOnClickListener(this);
		bt_menu_back=(ImageButton) findViewById(R.id.bt_menu_back);
		bt_menu_back.setOnClickListener(this);
		post_strok=(Button) findViewById(R.id.show_btn_release_plan);
		post_strok.setOnClickListener(this);
		login=(TextView) this.findViewById(R.id.tv_show_login);
		login.setOnClickListener(this);
		drawerLayout=(DrawerLayout) findViewById(R.id.drawerLayout);
		// Swaps the menu and back buttons when the drawer is opened or closed by a swipe, which
		// never passes through onClick.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				imgMenu.setVisibility(View.GONE);
				bt_menu_back.setVisibility(View.VISIBLE);
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				imgMenu.setVisibility(View.VISIBLE);
				bt_menu_back.setVisibility(View.GONE);
				
			}
		});
		leftLayout=(LinearLayout) findViewById(R.id.left);
		imgTabLine=(ImageView) findViewById(R.id.img_show_line_top);
		fragmentDaiyun =new FragmentDaiyun();
		fragmentYijie=new FragmentYijie();
		mFragmentList.add(fragmentDaiyun);
		mFragmentList.add(fragmentYijie);
		//初始化ViewPager
		mPageVp=(ViewPager) findViewById(R.id.id_page_vp);
		mFragmentAdapter=new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		mPageVp=(ViewPager) findViewById(R.id.id_page_vp);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int arg2) {
				LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) imgTabLine.getLayoutParams();
				Log.e("offset:", offset + "");
				if(currentIndex==0&&position==0){
					lp.leftMargin = (int)(offset*((screenWidth*1.0)/2)+currentIndex*(screenWidth/2));
				}else if(currentIndex==1&&position==0){
					lp.leftMargin = (int)(-(1-offset)*((screenWidth*1.0)/2)+currentIndex*(screenWidth/2));
				}
				imgTabLine.setLayoutParams(lp);
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// resetTextView applies the page-1 colours first, and the switch then sets the
				// colours for the page actually selected.
				resetTextView();
				switch (position) {
				case 0:
					txtDaiyun.setTextColor(context.getResources().getColor(R.color.default_color));
					txtYijie.setTextColor(context.getResources().getColor(R.color.selected_color));
					break;
				case 1:
					txtDaiyun.setTextColor(context.getResources().getColor(R.color.selected_color));
					txtYijie.setTextColor(context.getResources().getColor(R.color.default_color));
					break;
				}
				// Stored after the colours change, so the next onPageScrolled measures from the
				// newly selected page.
				currentIndex = position;
			}
		});
		img_exit=(ImageButton) findViewById(R.id.imgMenu);
		txtMessage=(LinearLayout) findViewById(R.id.show_message_text);
		txtMessage.setOnClickListener(this);
		txtWallet=(LinearLayout) findViewById(R.id.show_wallet_text);
		txtWallet.setOnClickListener(this);
		listDrawer=(ListView) findViewById(R.id.show_drawer_list);
		//去掉listview的分割条
		listDrawer.setDividerHeight(0);
		// The order of these entries fixes the positions handled by onItemClick, so adding or
		// reordering one means updating that switch as well.
		entityList.add(new DrawerItemEntity(R.drawable.plan, "行程计划", R.drawable.go));
		entityList.add(new DrawerItemEntity(R.drawable.history_strock, "历史订单", R.drawable.go));
		entityList.add(new DrawerItemEntity(R.drawable.share_friends, "邀请好友", R.drawable.go));
		entityList.add(new DrawerItemEntity(R.drawable.suggest, "投诉建议", R.drawable.go));
		entityList.add(new DrawerItemEntity(R.drawable.rule, "规则说明", R.drawable.go));
		DrawerItemEntityAdapter adapter=new DrawerItemEntityAdapter(context, entityList);
		listDrawer.setAdapter(adapter);
		listDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adaterView, View arg1, int position,
					long arg3) {
				// All five entries share one gate: logged-out users go to LoadingActivity,
				// logged-in users with verify "1" go to the entry's own screen, and other
				// logged-in users go to SelfActivity.
				switch (position) {
				case 0:
					if(!SharedUtil.getBoolean(context, "isLogined", false)){
						startActivity(new Intent(context, LoadingActivity.class));
					}else{
						if(SharedUtil.getString(context, "verify").equals("1")){
							startActivity(new Intent(context, PlanTripActivity.class));	
						}else{
							startActivity(new Intent(context, SelfActivity.class));
						}
					}
					break;

				case 1:
					if(!SharedUtil.getBoolean(context, "isLogined", false)){
						startActivity(new Intent(context, LoadingActivity.class));
					}else{
						if(SharedUtil.getString(context, "verify").equals("1")){
							startActivity(new Intent(context, OrderHistoryActivity.class));
						}else{
							startActivity(new Intent(context, SelfActivity.class));
						}
					}
					break;
				
				case 2:
					if(!SharedUtil.getBoolean(context, "isLogined", false)){
						startActivity(new Intent(context, LoadingActivity.class));
					}else{
						if(SharedUtil.getString(context, "verify").equals("1")){
							startActivity(new Intent(context, InviteFriendsActivity.class));
						}else{
							startActivity(new Intent(context, SelfActivity.class));
						}
					}
					break;

				case 3:
					if(!SharedUtil.getBoolean(context, "isLogined", false)){
						startActivity(new Intent(context, LoadingActivity.class));
					}else{
						if(SharedUtil.getString(context, "verify").equals("1")){
							startActivity(new Intent(context, ComplaintsAndOpinionActivity.class));
						}else{
							startActivity(new Intent(context, SelfActivity.class));
						}
					}
					break;

				case 4:
					if(!SharedUtil.getBoolean(context, "isLogined", false)){
						startActivity(new Intent(context, LoadingActivity.class));
					}else{
						if(SharedUtil.getString(context, "verify").equals("1")){
							startActivity(new Intent(context, RuleActivity.class));
						}else{
							startActivity(new Intent(context, SelfActivity.class));
						}
					}
					break;

				default:
					break;
				}
				
			}
			
		});
	}
	//计算滚动条的宽度
	private void initTabLineWidth(){
		 // Reads the display width in pixels and sizes the underline to half of it, one tab wide;
		 // on a 1080-pixel display the line is 540 pixels.
		 DisplayMetrics dpMetrics=new DisplayMetrics();
		 getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		 screenWidth = dpMetrics.widthPixels;
		 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgTabLine.getLayoutParams();
		 lp.width = screenWidth / 2 ;
		 imgTabLine.setLayoutParams(lp);
	}
	/**
	 * Called only from onPageSelected, whose switch then overrides both colours for positions 0
	 * and 1.
	 */
	private void resetTextView() {
		txtDaiyun.setTextColor(getResources().getColor(R.color.selected_color));
		txtYijie.setTextColor(getResources().getColor(R.color.default_color));
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The head photo opens MeActivity for any logged-in user without
		// checking verify, the login text acts only when logged out, and the tab labels move the
		// pager, which then fires onPageSelected to recolour them.
		switch(v.getId()){
		case R.id.circle_image_head:
			if(!SharedUtil.getBoolean(context, "isLogined", false)){
				startActivity(new Intent(context, LoadingActivity.class));
			}else{
				startActivity(new Intent(this, MeActivity.class));
			}
			break;
		case R.id.imgMenu:
			// Visibility is also swapped here so the buttons change at once, since onDrawerOpened
			// is reported only after the drawer has finished opening.
			drawerLayout.openDrawer(leftLayout);
			imgMenu.setVisibility(View.GONE);
			bt_menu_back.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_menu_back:
			drawerLayout.closeDrawer(leftLayout);
			imgMenu.setVisibility(View.VISIBLE);
			bt_menu_back.setVisibility(View.GONE);
			break;
		case R.id.spinner:
			spinner.setBackgroundResource(R.drawable.locate_2);
			break;
		case R.id.top_txt_daiqiang:
			mPageVp.setCurrentItem(0);
			break;
		case R.id.top_txt_yiqiang:
			mPageVp.setCurrentItem(1);
			break;
		case R.id.tv_show_login:
			if(!SharedUtil.getBoolean(context, "isLogined", false)){
				startActivity(new Intent(context, LoadingActivity.class));
			}
			break;
		case R.id.show_message_text:
			if(!SharedUtil.getBoolean(context, "isLogined", false)){
				startActivity(new Intent(context, LoadingActivity.class));
			}else{
				if(SharedUtil.getString(context, "verify").equals("1")){
					startActivity(new Intent(context, NoticeActivity.class));
				}else{
					startActivity(new Intent(context, SelfActivity.class));
				}
			}
			break;
		case R.id.show_wallet_text:
			if(!SharedUtil.getBoolean(context, "isLogined", false)){
				startActivity(new Intent(context, LoadingActivity.class));
			}else{
				if(SharedUtil.getString(context, "verify").equals("1")){
					startActivity(new Intent(context, MyMoneyActivity.class));
				}else{
					startActivity(new Intent(context, SelfActivity.class));
				}
			}
			break;
		case R.id.show_btn_release_plan:
			if(!SharedUtil.getBoolean(context, "isLogined", false)){
				startActivity(new Intent(context, LoadingActivity.class));
			}else{
				if(SharedUtil.getString(context, "verify").equals("1")){
					startActivity(new Intent(context, PostStrokeActivity.class));
				}else{
					startActivity(new Intent(context, SelfActivity.class));
				}
			}
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key triggers exit handling; false is returned for every key and
		// super.onKeyDown is not called.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitBy2Click();
		}
		
		return false;
	}
	/**
	 * The first press sets isExit, shows a toast and schedules a Timer to clear the flag after
	 * 2000 ms; a second press inside that window finishes the activity and calls System.exit(0),
	 * ending the process. Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and
	 * 2500 ms each just show the toast.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
					}
				}, 2000); // 2秒后重置退出标记
			} else {
				finish();
				System.exit(0);
			}
		}
	/**
	 * 下载图标并保存到外部存储
	 */
	public void loadLogo(){
		// Runs on a plain Thread so the network and file work stay off the main thread. A 6000 ms
		// connect timeout bounds the connection; a non-200 response becomes a RuntimeException
		// that the catch below prints, as are network and storage errors, so failures are only
		// printed.
		new Thread(){

			@Override
			public void run() {
				try {
					String urlPath="http://static.app.example/material/icon/icon-512.jpg";  
					URL url=new URL(urlPath);  
					HttpURLConnection conn=(HttpURLConnection) url.openConnection();  
					conn.setConnectTimeout(6000);  
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){  
						InputStream inSream=conn.getInputStream();  

						// Saves under a fixed name in the external storage root; FileOutputStream
						// replaces any earlier copy.
						File saveFile = new File(Environment.getExternalStorageDirectory()+"/CaoCaoDao.jpg");
						readAsFile(inSream,saveFile);
						Message msg = new Message();
						msg.what=0;
					}else{  
						throw new RuntimeException("请求url失败");  
					}           
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		}.start();
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. Both streams are closed here,
	 * after a full copy or a failed one, so the caller must not reuse inSream.
	 */
	public static void readAsFile(InputStream inSream, File file) throws Exception{  
		FileOutputStream outStream = new FileOutputStream(file);  
		try {
			byte[] buffer = new byte[1024];  
			int len = -1;  
			// read may fill fewer than 1024 bytes, so only len bytes are written on each pass.
			while((len=inSream.read(buffer)) != -1){  
				outStream.write(buffer, 0, len);  
			}  
		} finally {
			outStream.close();  
			inSream.close();  
		}
	}
	/**
	 * Pairs with MobclickAgent.onResume in onResume, so the analytics session covers the time the
	 * activity is in front.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
