package com.valrodor.crowd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.valrodor.crowd.activity.*;
import com.valrodor.crowd.utils.*;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up and the main screen; the AES variants; the session token hand-over. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		Host.stop();
	}

	/** The name of the screen the activity started last. */
	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The screen the activity starts on this step, as a class. */
	private static Class<?> opens(Activity a, Runnable step) throws ClassNotFoundException {
		shadowOf(a).clearNextStartedActivities();
		step.run();
		String next = started(a);
		return next == null ? null : Class.forName(next);
	}

	@Test
	public void startUpStoresTheSessionThenFirstRunScreenAndNoNetworkCloses() throws Exception {
		Host.start(Host.DATA);
		File folder = new File(Utils.getSDCardPath() + Constants.ROOTPATH);
		assertFalse(folder.exists());
		WelcomeActvity welcome = Host.startUp();
		assertTrue(Host.pref("keyRsa").length() > 100);
		assertEquals("1", Host.pref("verRsa"));
		assertEquals(32, Host.pref("careteAesKey").length());
		assertEquals("sid", Host.pref("token"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// a new phone: the app's folder is made and the first-run screen leads on to the main screen
		assertEquals(FlushActivity.class.getName(), started(welcome));
		assertTrue(folder.isDirectory() && welcome.isFinishing());
		Activity flush = Robolectric.buildActivity(FlushActivity.class).setup().get();
		View go = ((ViewGroup) ((ViewGroup) flush.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(ShowActivity.class, opens(flush, go::performClick));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActvity offline = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		assertEquals("请您开启网络并再次启动项目！！", ShadowToast.getTextOfLatestToast());
		Host.waitFor(offline::isFinishing);
	}

	@Test
	public void newerVersionIsOfferedLaterGoesOnUpdateInstallsTheApk() throws Exception {
		Path apk = Path.of(System.getProperty("java.io.tmpdir"), "crowd-1.1.apk");
		byte[] bytes = "PK-apk-1.1".getBytes(StandardCharsets.UTF_8);
		Files.write(apk, bytes);
		Host.start(Host.DATA.replace("\"verApp\":\"1.0\",\"appInfo\":\"\",\"apk\":\"\"",
				"\"verApp\":\"1.1\",\"appInfo\":\"修复问题\",\"apk\":\"crowd-1.1.apk\""));
		new File(Utils.getSDCardPath() + Constants.ROOTPATH).mkdirs();
		WelcomeActvity later = Host.startUp();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("修复问题", shadowOf(offer).getMessage().toString());
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		assertEquals(ShowActivity.class, opens(later, () -> {
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.idle();
		}));

		WelcomeActvity update = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aLaterStartHandsTheStoredPhoneToTheMainScreen() throws Exception {
		Host.start(Host.DATA);
		Host.login("13900000033"); // its start-up made the app's folder
		WelcomeActvity again = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		Host.waitFor(again::isFinishing);
		assertEquals("13900000033", shadowOf(again).peekNextStartedActivity().getStringExtra("phone"));
		assertEquals(ShowActivity.class.getName(), started(again));
	}

	@Test
	public void mainScreenTabsDrawerAndGatesFollowLoginAndVerify() throws Exception {
		Host.start(Host.DATA);
		Host.startUp();
		ActivityController<ShowActivity> c = Robolectric.buildActivity(ShowActivity.class).setup();
		ShowActivity show = c.get();
		TextView name = show.findViewById(R.id.tv_show_login);
		ImageView badge = show.findViewById(R.id.iv_show_vip);
		ImageView head = show.findViewById(R.id.circle_image_head);
		assertEquals("登录/注册", name.getText().toString());
		assertEquals(R.drawable.auth, shadowOf(badge.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.head_default, shadowOf(head.getDrawable()).getCreatedFromResId());

		ViewPager pager = show.findViewById(R.id.id_page_vp);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(show.getResources().getDisplayMetrics().widthPixels / 2,
				show.findViewById(R.id.img_show_line_top).getLayoutParams().width);
		show.findViewById(R.id.top_txt_yiqiang).performClick();
		assertEquals(1, pager.getCurrentItem());
		show.findViewById(R.id.top_txt_daiqiang).performClick();
		assertEquals(0, pager.getCurrentItem());
		show.findViewById(R.id.imgMenu).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.bt_menu_back).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.imgMenu).getVisibility());

		ListView drawer = show.findViewById(R.id.show_drawer_list);
		assertEquals(5, drawer.getAdapter().getCount());
		Runnable[] taps = new Runnable[8];
		for (int i = 0; i < 5; i++) {
			int p = i;
			taps[i] = () -> drawer.performItemClick(null, p, p);
		}
		taps[5] = show.findViewById(R.id.show_wallet_text)::performClick;
		taps[6] = show.findViewById(R.id.show_message_text)::performClick;
		taps[7] = show.findViewById(R.id.show_btn_release_plan)::performClick;
		Class<?>[] targets = { PlanTripActivity.class, OrderHistoryActivity.class, InviteFriendsActivity.class,
				ComplaintsAndOpinionActivity.class, RuleActivity.class, MyMoneyActivity.class, NoticeActivity.class,
				PostStrokeActivity.class };
		for (Runnable tap : taps) {
			assertEquals(LoadingActivity.class, opens(show, tap));
		}
		assertEquals(LoadingActivity.class, opens(show, head::performClick));
		assertEquals(LoadingActivity.class, opens(show, name::performClick));

		Host.signIn("13900000031");
		for (Runnable tap : taps) {
			assertEquals(SelfActivity.class, opens(show, tap));
		}
		assertEquals(MeActivity.class, opens(show, head::performClick));
		// the identity check verifies the user; the next bag list on coming back stores verify "1"
		Intent identity = new Intent(RuntimeEnvironment.getApplication(), SelfWindowActivity.class)
				.putExtra("realName", "张三").putExtra("idcard", "11010519491231002X")
				.putExtra("idcardHand", "aGFuZA==").putExtra("idcardFront", "ZnJvbnQ=");
		Activity check = Robolectric.buildActivity(SelfWindowActivity.class, identity).setup().get();
		Host.waitFor(check::isFinishing);
		Host.signIn("13900000031"); // logs in again: the name is known now
		ACacheUtils.get(show).put("headPhoto", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		c.pause().stop().restart().resume();
		Host.waitFor(() -> "1".equals(Host.pref("verify")));
		c.pause().resume();
		assertEquals("张三", name.getText().toString());
		assertEquals(R.drawable.auth_ok, shadowOf(badge.getDrawable()).getCreatedFromResId());
		assertEquals(8, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		for (int i = 0; i < taps.length; i++) {
			assertEquals(targets[i], opens(show, taps[i]));
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		show.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(show.isFinishing());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			show.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second back press leaves the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(show.isFinishing());
	}

	@Test
	public void staleSessionIsRefusedAndTheNextStartUpReplacesTheTokenPair() throws Exception {
		Host.start(Host.DATA);
		Host.startUp();
		String stale = Host.pref("tokenValues");
		Host.start(Host.DATA); // the server has forgotten every session
		ActivityController<LoadingActivity> first = Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity login = first.get();
		((EditText) login.findViewById(R.id.edtPhone)).setText("13900000032");
		login.findViewById(R.id.btnAuthCode).performClick();
		Host.waitFor(() -> "会话已失效，请重新启动应用".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Host.smsCode("13900000032"));
		// started again, the key exchange carries the stale pair; the reply's cookie replaces it
		Robolectric.buildActivity(WelcomeActvity.class).setup();
		Host.waitFor(() -> !stale.equals(Host.pref("tokenValues")));
		assertEquals("sid", Host.pref("token"));
		Host.close(first);
		ActivityController<LoadingActivity> second = Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity again = second.get();
		((EditText) again.findViewById(R.id.edtPhone)).setText("13900000032");
		again.findViewById(R.id.btnAuthCode).performClick();
		Host.waitFor(() -> Host.smsCode("13900000032") != null);
		Host.close(second);
	}

	@Test
	public void aesVariantsReadEachOther() throws Exception {
		String key = "0123456789abcdef0123456789abcdef";
		for (String text : new String[] { "{\"msg\":\"认证成功\",\"result\":1}", "{\"a\":\"01234567\"}" }) {
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
			byte[] sealed = AESUtil.encrypt(plain, key);
			assertEquals(padded.length, sealed.length);
			assertArrayEquals(padded, AESTest.decrypt(sealed, key));
			assertArrayEquals(sealed, AESFive.encrypt(text, key));
			assertArrayEquals(padded, AESUtil.decrypt(AESTest.encrypt(padded, key), key));
			String read = new String(AESFive.decrypt(AESTest.encrypt(padded, key), key), StandardCharsets.UTF_8).trim();
			assertEquals(text, AESFive.filter(read));
		}
		assertEquals("{\"a\":1}", AESFive.filter("x{\"a\":1}\u0000y"));
		assertEquals("no json", AESFive.filter("no json"));
		// a short key is zero-filled alike
		assertArrayEquals(AESTest.encrypt(new byte[16], "k"), AESUtil.encrypt(new byte[16], "k"));
	}
}
