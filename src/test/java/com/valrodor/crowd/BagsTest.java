/*
 * Drives the bag screens end to end against the server Host starts with Host.DATA. That data holds
 * twelve bags, 101 to 112, each paying 10 plus its index, so bag 101 pays 11.00 and bag 112 pays
 * 22.00, and two sites, East Gate and West Gate. Each test starts a fresh server and tearDown
 * stops it. The helpers read an XListView through its HeaderViewListAdapter: rows gives the data
 * rows, footer gives the load-more text and pull fakes a finger drag. Host.waitFor runs the main
 * looper until a server reply has changed the views.
 */
package com.valrodor.crowd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.valrodor.crowd.activity.BagFailWindowActivity;
import com.valrodor.crowd.activity.BagIsCancelingActivity;
import com.valrodor.crowd.activity.BagSuccessWindowActivity;
import com.valrodor.crowd.activity.DialogQiangbaoActivity;
import com.valrodor.crowd.activity.LoadingActivity;
import com.valrodor.crowd.activity.SelfActivity;
import com.valrodor.crowd.activity.SelfWindowActivity;
import com.valrodor.crowd.activity.ShowActivity;
import com.valrodor.crowd.entity.Site;
import com.valrodor.crowd.utils.SharedUtil;
import com.valrodor.crowd.widget.XListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Bags near me, grabbing one, my grabbed bags; the pagers' page stepping and XListView's gestures. */
@RunWith(RobolectricTestRunner.class)
public class BagsTest {
	/**
	 * Shared by fixAt, grab and drain; its started-screen queue and preferences are what the tests
	 * read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Stops this test's server; Host.start also stops a running one before starting its own.
		Host.stop();
	}

	@Test
	public void bagsNearMeFillTheSpinnerAndListPageByPage() throws Exception {
		Host.start(Host.DATA);
		// No login here: startUp only stores a session through the launcher screen, and the
		// near-me list loads with it.
		Host.startUp();
		// The fix sits on East Gate itself, which the locate text then shows, and West Gate is
		// well inside the data's 50 km radius.
		fixAt(31.20, 121.45);
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		XListView list = show.findViewById(R.id.list_daiyun);
		// The first page holds 10 of the 12 bags; the footer click adds the last 2, and a long
		// pull refreshes back to a single page of 10.
		Host.waitFor(() -> rows(list).getCount() == 10);
		Spinner spinner = show.findViewById(R.id.spinner);
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("West Gate", ((Site) spinner.getAdapter().getItem(1)).getName());
		assertEquals("East Gate", text(show, R.id.tv_locate));
		// Row 0 is bag 101, 10 + 1 = 11.00; after the second page, row 11 is bag 112, 10 + 12 =
		// 22.00.
		assertEquals("11.00", text(rows(list).getView(0, null, list), R.id.tv_reword));
		footer(list).performClick();
		Host.waitFor(() -> rows(list).getCount() == 12);
		assertEquals("22.00", text(rows(list).getView(11, null, list), R.id.tv_reword));
		// A 200 px pull is long enough to refresh, unlike the 50 px pull in the XListView test.
		pull(list, 200);
		Host.waitFor(() -> rows(list).getCount() == 10);

		// This fix is beyond the 50 km radius of both sites, so the locate text becomes 去外地, the
		// list is hidden and the no-bag view is shown instead.
		fixAt(39.90, 116.40);
		ShowActivity far = Robolectric.buildActivity(ShowActivity.class).setup().get();
		Host.waitFor(() -> "去外地".equals(text(far, R.id.tv_locate)));
		XListView none = far.findViewById(R.id.list_daiyun);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(View.VISIBLE, ((View) none.getParent()).findViewById(R.id.lin_no_bag).getVisibility());
	}

	@Test
	public void grabbingABagMakesItTheUsersAndShowsTheGrabbedTab() throws Exception {
		Host.start(Host.DATA);
		Host.login("13900000001");
		fixAt(31.20, 121.45);
		ActivityController<ShowActivity> show = Robolectric.buildActivity(ShowActivity.class).setup();
		XListView list = show.get().findViewById(R.id.list_daiyun);
		Host.waitFor(() -> rows(list).getCount() == 10);
		// Drops the screens started by the login and the list load, so the check below sees the
		// one the grab click opens.
		drain();
		// not verified yet: the grab opens the identity check; once checked, the next bag list stores verify "1"
		rows(list).getView(0, null, list).findViewById(R.id.bt_grab_bag).performClick();
		assertEquals(SelfActivity.class.getName(), shadowOf(show.get()).getNextStartedActivity().getComponent().getClassName());
		// Submits the identity form through its result window, which finishes once the server has
		// answered.
		Activity check = Robolectric.buildActivity(SelfWindowActivity.class, new Intent()
				.putExtra("realName", "Li Lei").putExtra("idcard", "31010119900101123X")
				.putExtra("idcardHand", "aGFuZA==").putExtra("idcardFront", "ZnJvbnQ=")).setup().get();
		Host.waitFor(check::isFinishing);
		pull(list, 200);
		// Waits for the refreshed first page as well as the stored flag, so the next grab click
		// reads the new verify value.
		Host.waitFor(() -> "1".equals(Host.pref("verify")) && rows(list).getCount() == 10);
		drain();
		rows(list).getView(0, null, list).findViewById(R.id.bt_grab_bag).performClick();
		Intent dialog = shadowOf(show.get()).getNextStartedActivity();
		// The main screen is paused and stopped while the dialog is in front, so
		// restart().resume() below runs its resume path as on a phone.
		show.pause().stop();
		Activity grab = grab(dialog);
		// The dialog shows the grabbed bag's commission, 11.00 for bag 101.
		assertEquals("11.00", text(grab, R.id.txt_ok_reword));
		Intent next = shadowOf(grab).getNextStartedActivity();
		assertEquals(BagSuccessWindowActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(BagSuccessWindowActivity.class, next).setup();
		// Waiting on the aaaaa preference makes sure the success window has done its work before
		// the main screen resumes.
		Host.waitFor(() -> "success".equals(Host.pref("aaaaa")));
		show.restart().resume();
		assertEquals(1, ((ViewPager) show.get().findViewById(R.id.id_page_vp)).getCurrentItem());
		XListView mine = show.get().findViewById(R.id.list_yijie);
		// Bag 101 is now in the grabbed list; the open list still shows 10 rows, now starting at
		// bag 102 (10 + 2 = 12.00), with bag 112 filling the page.
		Host.waitFor(() -> rows(mine).getCount() == 1 && rows(list).getCount() == 10);
		assertEquals("待取件", text(rows(mine).getView(0, null, mine), R.id.tv_yijie_can_grab));
		assertEquals("12.00", text(rows(list).getView(0, null, list), R.id.tv_reword));

		// Clearing the session makes startUp wait for a fresh one, so a second user logs in and
		// confirms the same dialog intent for the already taken bag 101, which ends in the fail
		// window.
		SharedUtil.setString(app, "tokenValues", null);
		Host.login("13900000002");
		Activity late = grab(dialog);
		assertEquals(BagFailWindowActivity.class.getName(), shadowOf(late).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myGrabbedBagsShowTheirStatePageByPage() throws Exception {
		Host.start(Host.DATA);
		// No one is logged in yet, so the main screen sends the user to the login screen.
		ShowActivity guest = Robolectric.buildActivity(ShowActivity.class).setup().get();
		assertEquals(LoadingActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		Host.login("13900000001");
		// Eleven bags become the user's, one more than a page, so the footer click adds exactly
		// one row.
		grab(101, 111);
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		XListView mine = show.findViewById(R.id.list_yijie);
		Host.waitFor(() -> rows(mine).getCount() == 10);
		assertEquals("待取件", text(rows(mine).getView(0, null, mine), R.id.tv_yijie_can_grab));
		footer(mine).performClick();
		Host.waitFor(() -> rows(mine).getCount() == 11);
		pull(mine, 200);
		Host.waitFor(() -> rows(mine).getCount() == 10);
	}

	/** An empty page keeps the rows, ends the loading and steps the page back: the next load more asks for it again. */
	@Test
	public void anEmptyPageIsAskedForAgainByTheNextLoadMore() throws Exception {
		Host.start(Host.DATA);
		Host.login("13900000001");
		// With 101 and 102 taken, ten bags stay open: they fill the first page exactly and leave
		// page two empty.
		grab(101, 102);
		fixAt(31.20, 121.45);
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		XListView open = show.findViewById(R.id.list_daiyun);
		Host.waitFor(() -> rows(open).getCount() == 10);
		emptyPage(open, 10);
		// Cancelling bag 101 returns it to the open bags, so the page that came back empty now
		// holds one bag; reaching 11 rows shows that page was asked for again rather than skipped.
		Activity cancel = Robolectric.buildActivity(BagIsCancelingActivity.class,
				new Intent(app, BagIsCancelingActivity.class).putExtra("cancelBagId", "101")).setup().get();
		Host.waitFor(cancel::isFinishing);
		footer(open).performClick();
		Host.waitFor(() -> rows(open).getCount() == 11);

		// Bag 102 is already the user's and stays so; the grabbed list now holds 101 to 110, one
		// full page.
		grab(101, 110);
		XListView mine = show.findViewById(R.id.list_yijie);
		pull(mine, 200);
		Host.waitFor(() -> rows(mine).getCount() == 10);
		emptyPage(mine, 10);
		// Bag 111 is the one the second page now returns.
		grab(111, 111);
		footer(mine).performClick();
		Host.waitFor(() -> rows(mine).getCount() == 11);
	}

	/** A pull to refresh tells each list that its rows are gone: a drag before the reply meets none of them. */
	@Test
	public void aDragWhileRefreshingMeetsNoGoneRow() throws Exception {
		Host.start(Host.DATA);
		Host.login("13900000001");
		grab(101, 102);
		fixAt(31.20, 121.45);
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		for (int id : new int[] {R.id.list_daiyun, R.id.list_yijie}) {
			XListView list = show.findViewById(id);
			// At least two rows: the two grabbed bags in one tab, more in the open tab.
			Host.waitFor(() -> rows(list).getCount() >= 2);
			pull(list, 200);
			// An upward drag of 190 px right after the refresh pull, before its reply; the drag
			// must run without error, and the wait then sees the list filled again.
			pull(list, -190);
			Host.waitFor(() -> rows(list).getCount() >= 2);
		}
	}

	@Test
	public void xListViewRefreshesOnALongPullAndLoadsMoreFromItsFooterOneAtATime() {
		// A bare activity hosts the list, so the listener below is the only code reacting to it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		List<String> calls = new ArrayList<>();
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		// Both load-more from the footer and automatic load-more on an idle scroll are switched
		// on.
		list.setPullLoadEnable(true);
		list.setAutoLoadEnable(true);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		activity.setContentView(list);
		// Lets the list lay out before the touches arrive.
		Host.idle();
		// A 50 px pull is too short to refresh.
		pull(list, 50);
		assertEquals(List.of(), calls);
		pull(list, 200);
		// The second pull and the footer click come while the refresh is still running and add
		// nothing.
		pull(list, 200);
		footer(list).performClick();
		assertEquals(List.of("refresh"), calls);
		// Ending the refresh lets the footer start a load; the second click and the idle scroll
		// come during that load and are ignored.
		list.stopRefresh();
		footer(list).performClick();
		footer(list).performClick();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(List.of("refresh", "more"), calls);
		// Once the load is stopped, an idle scroll starts one on its own, and a long pull
		// refreshes again.
		list.stopLoadMore();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		pull(list, 200);
		assertEquals(List.of("refresh", "more", "more", "refresh"), calls);
	}

	/**
	 * Grants both location permissions and sets a GPS fix at these coordinates, stamped with the
	 * current time, as the last known location for the screens built afterwards.
	 */
	private void fixAt(double lat, double lng) {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Confirms the grab dialog opened with this intent and waits for the reply to close it. */
	private Activity grab(Intent intent) {
		Activity dialog = Robolectric.buildActivity(DialogQiangbaoActivity.class, intent).setup().get();
		// Empties the started-screen queue, so the caller's getNextStartedActivity sees only what
		// the confirm click starts, such as the success or fail window.
		drain();
		dialog.findViewById(R.id.btn_ok_grab_bag).performClick();
		// The dialog finishes once the server has answered the grab.
		Host.waitFor(dialog::isFinishing);
		return dialog;
	}

	/** Grabs the bags from..to through the grab dialog, as a bag row opens it; one already the user's stays so. */
	private void grab(int from, int to) {
		for (int id = from; id <= to; id++) {
			// Each intent carries only the bag id, as a String.
			grab(new Intent(app, DialogQiangbaoActivity.class).putExtra("bagId", String.valueOf(id)));
		}
	}

	/** Forgets the screens started so far (the log-in's next screen among them). */
	private void drain() {
		// getNextStartedActivity removes the screen it returns, so the loop empties the queue and
		// needs no body.
		while (shadowOf(app).getNextStartedActivity() != null) {
			continue;
		}
	}

	/** Loads more onto a list whose next page is empty: the rows stay, the footer is ready again. */
	private static void emptyPage(XListView list, int rows) {
		footer(list).performClick();
		// The footer text returning to 查看更多 marks the end of the load, which is how the empty
		// reply is detected.
		Host.waitFor(() -> "查看更多".equals(footer(list).getText().toString()));
		// Neither the row count nor the list's visibility changes with an empty later page.
		assertEquals(rows, rows(list).getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	private static BaseAdapter rows(XListView list) {
		// XListView wraps the caller's adapter together with its added header and footer views;
		// unwrapping gives the data rows alone, so getCount leaves those views out.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static TextView footer(XListView list) {
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the wrapping adapter's last position, a ViewGroup whose first child is the
		// TextView with the load-more text.
		return (TextView) ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger pulls the list down by dy pixels from its top and lets go. */
	private static void pull(XListView list, float dy) {
		// All three events share one down time and x = 10; the move and the lift both end at y =
		// 10 + dy, so a negative dy drags upward.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}
}
