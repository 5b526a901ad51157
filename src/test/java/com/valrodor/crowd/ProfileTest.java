/*
 * Tests the profile, identity check and notice screens against the Host server, logging in through
 * the real login screen. photo plays the phone's camera or album and then the crop step by
 * answering the intents the screen starts. It writes 40 by 40 red JPEGs through jpeg, so headWidth
 * can recognise an uploaded picture by its width of 40. notices rebuilds Host.DATA with a chosen
 * number of notices for the paging tests.
 */
package com.valrodor.crowd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.valrodor.crowd.activity.LoadingActivity;
import com.valrodor.crowd.activity.MeActivity;
import com.valrodor.crowd.activity.NoticeActivity;
import com.valrodor.crowd.activity.ReadNoticeActivity;
import com.valrodor.crowd.activity.SelfActivity;
import com.valrodor.crowd.activity.SelfWindowActivity;
import com.valrodor.crowd.activity.ShowActivity;
import com.valrodor.crowd.utils.ACacheUtils;
import com.valrodor.crowd.utils.SharedUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile with head photo and log out, identity check, notices. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private static final String PHONE = "13800000005";
	/**
	 * The identity number that is submitted and then expected on the profile screen.
	 */
	private static final String ID = "31010119900101123X";

	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Taps a photo view, picks camera (0) or album (1); the phone's app answers, then its crop. The
	 * camera writes the file it is given and, as many do, returns no intent.
	 */
	private static void photo(Activity a, int viewId, int item) throws IOException {
		a.findViewById(viewId).performClick();
		// The tapped view opens a chooser dialog: item 0 is the camera and item 1 is the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent pick = shadowOf(a).getNextStartedActivity();
		// Only the camera intent carries an output file.
		Uri shot = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (shot != null) {
			jpeg(new File(shot.getPath()));
		}
		// The album answers with a content URI for a picked image; the camera answers with no data
		// at all.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				shot != null ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// For a camera shot, the crop must work on the file the camera wrote.
		assertTrue(shot == null || shot.equals(crop.getData()));
		// The crop writes its own output file, which the screen reads once the result arrives.
		jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static void jpeg(File out) throws IOException {
		out.getParentFile().mkdirs();
		// 40 by 40 pixels: the width the head checks compare against.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	private static int headWidth(Activity me) {
		return headWidth(me, R.id.iv_me_head);
	}

	private static int headWidth(Activity a, int id) {
		Bitmap head = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		// A drawable with no bitmap counts as width 0.
		return head == null ? 0 : head.getWidth();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsIdNumberTakesHeadPhotoAndLogsOut() throws Exception {
		Host.start(Host.DATA);
		Host.login(PHONE);
		// The identity is submitted first, so the profile screen has an id number to show.
		Intent id = new Intent(RuntimeEnvironment.getApplication(), SelfWindowActivity.class).putExtra("realName", "Li Lei")
				.putExtra("idcard", ID).putExtra("idcardHand", "aGFuZA==").putExtra("idcardFront", "ZnJvbnQ=");
		Activity window = Robolectric.buildActivity(SelfWindowActivity.class, id).setup().get();
		Host.waitFor(window::isFinishing);

		ActivityController<ShowActivity> main = Robolectric.buildActivity(ShowActivity.class).setup();
		// The head view on the main screen opens the profile, and the main screen is stopped while
		// the profile is in front.
		main.get().findViewById(R.id.circle_image_head).performClick();
		MeActivity me = Robolectric.buildActivity(MeActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		main.pause().stop();
		Host.waitFor(() -> ID.equals(text(me, R.id.me_shenfen)));
		photo(me, R.id.iv_me_head, 0);
		ACacheUtils cache = ACacheUtils.get(me);
		// The cropped head is kept in the cache under headPhoto.
		Host.waitFor(() -> cache.getAsBitmap("headPhoto") != null);
		assertEquals(40, headWidth(me));

		// Back on the main screen: its resume and bag-list reply keep the uploaded head.
		main.restart().resume();
		CountDownLatch fetched = new CountDownLatch(1); // after the head fetches queued so far
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
		// the fetches queued before it, and the idle below then delivers their results on the main
		// thread.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		assertTrue(fetched.await(20, TimeUnit.SECONDS));
		Host.idle();
		assertEquals(40, headWidth(main.get(), R.id.circle_image_head));

		MeActivity again = Robolectric.buildActivity(MeActivity.class).setup().get();
		// A new profile screen shows the head at once, with no wait, and later stores its path
		// under HeadPath11.
		assertEquals(40, headWidth(again));
		Host.waitFor(() -> Objects.toString(Host.pref("HeadPath11"), "").endsWith(".png"));

		ConnectivityManager cm = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the exit button only shows a toast and keeps the login; the saved
		// network is then put back.
		shadowOf(cm).setActiveNetworkInfo(null);
		again.findViewById(R.id.bt_me_exit).performClick();
		assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
		assertTrue(SharedUtil.getBoolean(again, "isLogined", false));
		shadowOf(cm).setActiveNetworkInfo(net);
		again.findViewById(R.id.bt_me_exit).performClick();
		// Logging out finishes the screen, clears isLogined, resets verify to 0 and removes the
		// cached head.
		Host.waitFor(again::isFinishing);
		assertFalse(SharedUtil.getBoolean(again, "isLogined", true));
		assertEquals("0", Host.pref("verify"));
		assertNull(cache.getAsBitmap("headPhoto"));
	}

	@Test
	public void identityCheckVerifiesTheUser() throws Exception {
		Host.start(Host.DATA);
		Host.login(PHONE);
		// The login's next screen is the identity form, taken from the application's
		// started-screen queue.
		Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SelfActivity self = Robolectric.buildActivity(SelfActivity.class, form).setup().get();
		((EditText) self.findViewById(R.id.usernmae_edit)).setText("Li Lei");
		((EditText) self.findViewById(R.id.idCard_edit)).setText(ID);
		// Only the idCard photo is set, so the submit is refused with a toast and starts no
		// screen.
		photo(self, R.id.idCard, 1);
		self.findViewById(R.id.bt_self_ok).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(self).getNextStartedActivity());

		// Camera photos for both views complete the form, and the submit then opens the window
		// that sends it.
		photo(self, R.id.idd, 0);
		photo(self, R.id.idCard, 0); // taken again by camera
		self.findViewById(R.id.bt_self_ok).performClick();
		Intent next = shadowOf(self).getNextStartedActivity();
		Activity window = Robolectric.buildActivity(SelfWindowActivity.class, next).setup().get();
		Host.waitFor(window::isFinishing);

		// The next login reports the user verified.
		String old = Host.smsCode(PHONE);
		Activity login = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtPhone)).setText(PHONE);
		login.findViewById(R.id.btnAuthCode).performClick();
		Host.waitFor(() -> !old.equals(Host.smsCode(PHONE)));
		((EditText) login.findViewById(R.id.edtAuth)).setText(Host.smsCode(PHONE));
		login.findViewById(R.id.btnLoading).performClick();
		Host.waitFor(() -> "1".equals(Host.pref("verify")));
	}

	private static String notices(int n) {
		// Keeps Host.DATA up to its notices key and writes a new notices array; notices is the
		// last key in DATA, so closing the array and the object ends the JSON.
		StringBuilder b = new StringBuilder(Host.DATA.substring(0, Host.DATA.indexOf("\"notices\"")) + "\"notices\":[");
		for (int i = 1; i <= n; i++) {
			// Notice i gets the title Notice i and the body <p>Body i</p>.
			b.append(i > 1 ? "," : "").append("{\"notice_id\":").append(i).append(",\"title\":\"Notice ").append(i)
					.append("\",\"title_sub\":\"sub\",\"time_add\":\"2026-01-01 10:00\",\"content\":\"<p>Body ").append(i).append("</p>\"}");
		}
		return b.append("]}").toString();
	}

	@Test
	public void noticesPageByPageAndOneIsRead() throws Exception {
		Host.start(notices(12));
		Host.startUp();
		NoticeActivity list;
		synchronized (Host.state()) { // a load-more while page 1 is on its way skips no page
			list = Robolectric.buildActivity(NoticeActivity.class).setup().get();
			// The load-more goes out before the first page's reply can arrive, because the server
			// waits on the held lock.
			list.onLoadMore();
			Host.idle();
		}
		ListAdapter all = ((ListView) list.findViewById(R.id.lv_notice)).getAdapter();
		ListAdapter rows = ((HeaderViewListAdapter) all).getWrappedAdapter();
		// With 12 notices, the first page holds 10 and the load-more adds the other 2.
		Host.waitFor(() -> rows.getCount() == 10);
		((ViewGroup) all.getView(all.getCount() - 1, null, null)).getChildAt(0).performClick(); // "查看更多"
		Host.waitFor(() -> rows.getCount() == 12);

		// Position 11 is the twelfth notice.
		View row = rows.getView(11, null, null);
		assertEquals("Notice 12", ((TextView) row.findViewById(R.id.tv_notice_name)).getText().toString());
		row.findViewById(R.id.tv_notice_imformation).performClick();
		ReadNoticeActivity read = Robolectric.buildActivity(ReadNoticeActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		WebView web = read.findViewById(R.id.wv_read_notice);
		// The body reaches the WebView only after the notice is fetched, so the test waits for it.
		Host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>Body 12</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void noNoticeYetShowsTheNoNoticeView() throws Exception {
		// An empty notices array.
		Host.start(notices(0));
		Host.startUp();
		NoticeActivity list = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		Host.waitFor(() -> list.findViewById(R.id.tv_no_notice).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.lv_notice).getVisibility());
	}
}
