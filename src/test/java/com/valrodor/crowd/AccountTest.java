/*
 * Robolectric tests of the login, agreement, rules, feedback and invite screens, plus the
 * phone-number check and the code-button countdown. Each test starts a local CrowdServer with
 * Host.start(Host.DATA) and stops it afterwards. Tests type into fields and click views, wait for
 * a condition with Host.waitFor, and then check toasts, the next started intent, stored
 * preferences and the server's state, which is read through private fields by reflection. The
 * static helpers at the end carry out these steps.
 */
package com.valrodor.crowd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.valrodor.crowd.activity.ComplaintsAndOpinionActivity;
import com.valrodor.crowd.activity.ComplaintsOkActivity;
import com.valrodor.crowd.activity.InviteFriendsActivity;
import com.valrodor.crowd.activity.LoadingActivity;
import com.valrodor.crowd.activity.LoginOkWindowActivity;
import com.valrodor.crowd.activity.RuleActivity;
import com.valrodor.crowd.activity.SelfActivity;
import com.valrodor.crowd.activity.ShowActivity;
import com.valrodor.crowd.activity.UserServiceActivity;
import com.valrodor.crowd.biz.TimeApp;
import com.valrodor.crowd.biz.TimeButton;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.utils.StringUtil;
import crowdserver.CrowdServer;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** SMS login, invitations, feedback, rules; the phone check and the code countdown. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * An 11-digit number that passes StringUtil.isMobileNO, as checksMobileNumbers shows.
	 */
	private static final String PHONE = "13800138000";
	/**
	 * The code button shows the seconds left followed by this suffix.
	 */
	private static final String WAIT = "秒后重新获取";
	/**
	 * Kept so tests can read the server's private state reflectively.
	 */
	private CrowdServer server;

	@Before
	public void setUp() throws Exception {
		// Clears this static before each test so no value set in an earlier test carries over.
		TimeApp.map = null;
		server = Host.start(Host.DATA);
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void logsInWithSmsCode() throws Exception {
		Host.startUp();
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		TimeButton get = c.get().findViewById(R.id.btnAuthCode);
		// A ten-digit number gives the toast and leaves the button enabled.
		type(c.get(), R.id.edtPhone, "1380013800");
		get.performClick();
		assertEquals("请输入正确的的11位手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(get.isEnabled());
		type(c.get(), R.id.edtPhone, PHONE);
		get.performClick();
		// A valid number starts the count at 60 and disables the button.
		assertEquals("60" + WAIT, get.getText().toString());
		assertFalse(get.isEnabled());
		// Waits until the server has issued a code for this phone.
		Host.waitFor(() -> Host.smsCode(PHONE) != null);
		// A recreated screen goes on counting.
		LoadingActivity a = c.recreate().get();
		// The countdown survives recreating the activity: the new button is still counting and
		// still disabled.
		TimeButton again = a.findViewById(R.id.btnAuthCode);
		assertTrue(again.getText().toString().endsWith(WAIT));
		assertFalse(again.isEnabled());
		// A wrong code gives an error toast and keeps the screen open.
		type(a, R.id.edtAuth, "0");
		click(a, R.id.btnLoading);
		Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.edtAuth, Host.smsCode(PHONE));
		click(a, R.id.btnLoading);
		// The right code finishes the login screen and opens SelfActivity.
		Host.waitFor(a::isFinishing);
		next(a, SelfActivity.class);
		assertTrue(SharedUtil.getBoolean(a, "isLogined", false));
		// The first login stores verify "0", an empty realname and the user id the server
		// assigned.
		assertEquals("0", Host.pref("verify"));
		assertEquals("", Host.pref("realname"));
		assertEquals("10001", Host.pref("userId"));
		// Once the server marks the user verified, a fresh login opens LoginOkWindowActivity and
		// stores verify "1".
		verifyOnServer(PHONE);
		next(logIn(PHONE), LoginOkWindowActivity.class);
		assertEquals("1", Host.pref("verify"));
	}

	@Test
	public void showsRulesAndAgreement() throws Exception {
		LoadingActivity login = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		click(login, R.id.tv_loading_service);
		// The started intent is launched for real so the WebView's loaded URL can be checked.
		Activity service = Robolectric.buildActivity(UserServiceActivity.class, next(login, UserServiceActivity.class)).setup().get();
		assertEquals("http://serv.example/app/user/agreement", url(service, R.id.user_service));
		Host.login(PHONE);
		verifyOnServer(PHONE);
		logIn(PHONE);
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		((ListView) show.findViewById(R.id.show_drawer_list)).performItemClick(null, 4, 4);
		// Drawer item 4 opens the rules screen.
		Activity rule = Robolectric.buildActivity(RuleActivity.class, next(show, RuleActivity.class)).setup().get();
		assertEquals("http://serv.crowd-service.example/app/crowd/rule", url(rule, R.id.wv_rule));
	}

	@Test
	public void storesFeedback() {
		Host.login(PHONE);
		Activity a = Robolectric.buildActivity(ComplaintsAndOpinionActivity.class).setup().get();
		click(a, R.id.tv_complaints_up);
		// Empty feedback only shows a toast and doesn't leave the screen.
		Host.waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_complaints_con, "希望多开站点");
		click(a, R.id.tv_complaints_up);
		Host.waitFor(a::isFinishing);
		next(a, ComplaintsOkActivity.class);
		// The server stores each entry as the user id, a colon and the text.
		assertEquals(List.of(Host.pref("userId") + ": 希望多开站点"), get(get(server, "state"), "feedback"));
	}

	@Test
	public void invitesFriends() {
		Host.login(PHONE);
		// Registers the fake Contacts provider under the contacts authority so the picker's result
		// can be resolved.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		// The invite text arrives asynchronously, so the test waits until the field is set.
		Host.waitFor(() -> get(a, "invite_text") != null);
		String text = (String) get(a, "invite_text");
		assertTrue(text, text.startsWith(PHONE) && text.contains(Host.pref("userId")));
		click(a, R.id.ll_inviteFrient_contentShare);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Picking contact 7 opens an SMS to that contact's number with the invite text as
		// sms_body.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13900139000", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
		// Contact 8 has no number: the SMS opens without a recipient.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
		// Contact 8 gets an empty cursor from the provider, so the SMS has no recipient.
		assertEquals("smsto:", shadowOf(a).getNextStartedActivity().getDataString());
		// Counts toasts so far: the "more" share adds none and leaves the screen open, the weixin
		// share toasts success and finishes it, and the qq share adds one more toast.
		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.ll_inviteFrient_more_Share);
		shared(a, text);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		click(a, R.id.ll_inviteFrient_weixinShare);
		shared(a, text);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		click(a, R.id.ll_inviteFrient_qqShare);
		shared(a, text);
		// Two toasts, one from the weixin share and one from the qq share.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void checksMobileNumbers() {
		// Eleven digits are accepted; ten digits, a second digit of 2, a letter or a comma are
		// rejected.
		assertTrue(StringUtil.isMobileNO("13800138000"));
		assertFalse(StringUtil.isMobileNO("1380013800"));
		assertFalse(StringUtil.isMobileNO("12800138000"));
		assertFalse(StringUtil.isMobileNO("1380013800a"));
		assertFalse(StringUtil.isMobileNO("1,800138000"));
	}

	@Test
	public void countdownGivesTheButtonBackAtZero() {
		Host.startUp();
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		type(a, R.id.edtPhone, PHONE);
		TimeButton get = a.findViewById(R.id.btnAuthCode);
		// Starts the countdown on its own timer.
		get.performClick();
		// The test ticks instead of the button's timer thread.
		TimerTask tick = (TimerTask) get(get, "tt");
		((Timer) get(get, "t")).cancel();
		Host.idle();
		// Runs the task by hand until the text reads one second; starting from 60, that takes 59
		// ticks, and the bound of 61 ends the loop if it never gets there.
		for (int i = 0; i < 61 && !("1" + WAIT).contentEquals(get.getText()); i++) {
			tick.run();
			Host.idle();
		}
		assertEquals("1" + WAIT, get.getText().toString());
		assertFalse(get.isEnabled());
		// One more tick at 1 restores the original label and re-enables the button.
		tick.run();
		Host.idle();
		assertEquals("获取验证码", get.getText().toString());
		assertTrue(get.isEnabled());
	}

	/** Logs in on a fresh login screen with a new code; returns the screen. */
	private static LoadingActivity logIn(String phone) {
		// The old code is kept so the wait below can tell when a new one has been issued.
		String old = Host.smsCode(phone);
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		type(a, R.id.edtPhone, phone);
		click(a, R.id.btnAuthCode);
		Host.waitFor(() -> !Objects.equals(old, Host.smsCode(phone)));
		type(a, R.id.edtAuth, Host.smsCode(phone));
		click(a, R.id.btnLoading);
		Host.waitFor(a::isFinishing);
		return a;
	}

	/** Marks the user verified on the server, as its identity check does. */
	private void verifyOnServer(String phone) throws Exception {
		// The server's state holds a users map keyed by phone, and the user's private verify field
		// is set directly.
		Object user = ((Map<?, ?>) get(get(server, "state"), "users")).get(phone);
		Field f = user.getClass().getDeclaredField("verify");
		f.setAccessible(true);
		f.set(user, "1");
	}

	/**
	 * Reads only fields declared on the object's own class; any reflection failure becomes an
	 * AssertionError that fails the test.
	 */
	private static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Takes the next started intent off the queue and asserts its target; the intent is returned
	 * so a test can launch it.
	 */
	private static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The share went to Android's chooser with the invitation text. */
	private static void shared(Activity a, String text) {
		Host.idle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The inner send intent only has to start with the invite text, so more text may follow.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
	}

	private static String url(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The phone's contacts as the picker leaves them: contact 7 with one number, contact 8 with none. */
	public static class Contacts extends ContentProvider {
		/**
		 * A null selection is the lookup of the picked contact and returns its id from the Uri;
		 * selection CONTACT_ID=7 returns the number, and any other selection, such as contact 8,
		 * returns an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
			if (selection == null || selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7")) {
				c.addRow(new Object[] {selection == null ? uri.getLastPathSegment() : 7, "Li Lei", "13900139000"});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider load; only query is used by the test.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
