package com.valrodor.crowd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.valrodor.crowd.activity.BagIsCancelActivity;
import com.valrodor.crowd.activity.BagIsCancelingActivity;
import com.valrodor.crowd.activity.BagSuccessWindowActivity;
import com.valrodor.crowd.activity.DialogQiangbaoActivity;
import com.valrodor.crowd.activity.HistoryIsDeleteActivity;
import com.valrodor.crowd.activity.HistoryIsDeletedActivity;
import com.valrodor.crowd.activity.HistoryIsDeletingActivity;
import com.valrodor.crowd.activity.MipcaActivityCapture;
import com.valrodor.crowd.activity.MyMoneyActivity;
import com.valrodor.crowd.activity.OrderHistoryActivity;
import com.valrodor.crowd.activity.ShowActivity;
import com.valrodor.crowd.activity.TakingBagActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Take a grabbed bag by its code, give one up, and the order history; the grabbed tab they start from. */
@RunWith(RobolectricTestRunner.class)
public class TakeAndHistoryTest {
	private static int user;

	@Before
	public void setUp() throws Exception {
		Host.start(Host.DATA);
		Host.login("1390000040" + user++); // a new phone each test: Host.smsCode reads the last code printed for it
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Grabs a bag through the app's grab dialog, opened with the extras the bag list gives it. */
	private static void grab(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DialogQiangbaoActivity.class).putExtra("bagId", id)
				.putExtra("Site_send_name", "East Gate").putExtra("Site_receive_name", "West Gate").putExtra("Commission", "11.00");
		Activity dialog = Robolectric.buildActivity(DialogQiangbaoActivity.class, i).setup().get();
		dialog.findViewById(R.id.btn_ok_grab_bag).performClick();
		Host.waitFor(dialog::isFinishing);
		assertEquals(BagSuccessWindowActivity.class.getName(), next(dialog).getComponent().getClassName());
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Builds the screen the intent names. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent i, String expected) throws Exception {
		assertEquals(expected, i.getComponent().getClassName());
		return Robolectric.buildActivity((Class<T>) Class.forName(expected), i).setup().get();
	}

	/** Row views of a list (without XListView's header and footer), once it shows at least n rows. */
	private static List<View> rows(ListView list, int n) {
		Host.waitFor(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= n);
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			rows.add(a.getView(i, null, list));
		}
		return rows;
	}

	/** The first row of the grabbed tab on the main screen. */
	private static View grabbedRow(ShowActivity show) {
		return rows((ListView) show.findViewById(R.id.list_yijie), 1).get(0);
	}

	/** "No" closes the prompt and starts nothing, so nothing is sent. */
	private static void refuse(Activity prompt, int no) {
		shadowOf(prompt).clearNextStartedActivities();
		prompt.findViewById(no).performClick();
		assertTrue(prompt.isFinishing());
		assertNull(next(prompt));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void takeBagByItsCode_wrongCodeScansAgain() throws Exception {
		grab("101");
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		grabbedRow(show).findViewById(R.id.bt_yijie_tadk_bag).performClick();
		Activity capture = open(next(show), MipcaActivityCapture.class.getName());

		// Wrong code: the server's message, and the scanner again for the same bag.
		Activity taking = scan(capture, "PK999");
		Host.waitFor(taking::isFinishing);
		assertEquals("取件码不正确，继续扫描", ShadowToast.getTextOfLatestToast());
		capture = open(next(taking), MipcaActivityCapture.class.getName());
		assertEquals("101", capture.getIntent().getStringExtra("yijiebag"));

		taking = scan(capture, "PK101");
		Host.waitFor(taking::isFinishing);
		show = open(next(taking), ShowActivity.class.getName());
		View row = grabbedRow(show);
		assertEquals("已完成", text(row, R.id.tv_yijie_can_grab));
		assertEquals(View.GONE, row.findViewById(R.id.bt_yijie_tadk_bag).getVisibility());
		TextView money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get().findViewById(R.id.tv_money);
		Host.waitFor(() -> money.getText().toString().equals("11.00元"));
	}

	/** Asks the phone's scanner, as the capture screen does, and answers with this text. */
	private static Activity scan(Activity capture, String code) throws Exception {
		IntentForResult asked = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
		shadowOf(capture).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		assertTrue(capture.isFinishing());
		return open(next(capture), TakingBagActivity.class.getName());
	}

	/** A row that showed a taken bag shows the take and give-up buttons again when it is reused for a grabbed one. */
	@Test
	public void aReusedRowShowsTheButtonsOfAGrabbedBag() throws Exception {
		grab("101");
		grab("102");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class).putExtra("yijiebag", "101");
		Activity taking = scan(Robolectric.buildActivity(MipcaActivityCapture.class, i).setup().get(), "PK101");
		Host.waitFor(taking::isFinishing);
		ListView list = Robolectric.buildActivity(ShowActivity.class).setup().get().findViewById(R.id.list_yijie);
		View taken = rows(list, 2).get(1);
		assertEquals("已完成", text(taken, R.id.tv_yijie_can_grab));
		View reused = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, taken, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.bt_yijie_cancal_bag).getVisibility());
	}

	/** Opened offline, the grabbed tab shows the retry panel; once online, a tap on it loads the bags. */
	@Test
	public void grabbedTabOpenedOfflineLoadsOnRetry() throws Exception {
		grab("101");
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		ListView list = Robolectric.buildActivity(ShowActivity.class).setup().get().findViewById(R.id.list_yijie);
		View retry = ((View) list.getParent()).findViewById(R.id.lin_no_internet);
		assertEquals(View.VISIBLE, retry.getVisibility());
		shadowOf(manager).setActiveNetworkInfo(online);
		retry.performClick();
		assertEquals("待取件", text(rows(list, 1).get(0), R.id.tv_yijie_can_grab));
	}

	@Test
	public void giveUpBag_noClosesAndSendsNothing() throws Exception {
		grab("101");
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		grabbedRow(show).findViewById(R.id.bt_yijie_cancal_bag).performClick();
		Intent ask = next(show);

		refuse(open(ask, BagIsCancelActivity.class.getName()), R.id.iv_cancel_no);

		Activity yes = open(ask, BagIsCancelActivity.class.getName());
		yes.findViewById(R.id.iv_cancel_is).performClick();
		assertTrue(yes.isFinishing());
		Activity canceling = open(next(yes), BagIsCancelingActivity.class.getName());
		Host.waitFor(canceling::isFinishing);
		assertEquals("放弃当前包成功", ShadowToast.getTextOfLatestToast());
		grab("101"); // open again: the grab dialog gets it once more
	}

	@Test
	public void orderHistory_pageByPage_deleteAnEntry_noSendsNothing() throws Exception {
		for (int id = 101; id <= 111; id++) {
			grab(String.valueOf(id));
		}
		ActivityController<OrderHistoryActivity> c;
		synchronized (Host.state()) { // a load-more while page 1 is on its way skips no page
			c = Robolectric.buildActivity(OrderHistoryActivity.class).setup();
			c.get().onLoadMore();
			Host.idle();
		}
		ListView list = c.get().findViewById(R.id.lv_order_history);
		assertEquals(10, rows(list, 10).size());
		// The list's footer ("load more") asks for page 2.
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		List<View> rows = rows(list, 11);
		assertEquals(11, rows.size());
		assertEquals("111", text(rows.get(0), R.id.tv_history_number));
		assertEquals("101", text(rows.get(10), R.id.tv_history_number));

		rows.get(0).findViewById(R.id.bt_grab_bag).performClick();
		Intent ask = next(c.get());
		refuse(open(ask, HistoryIsDeleteActivity.class.getName()), R.id.iv_history_no);

		Activity yes = open(ask, HistoryIsDeleteActivity.class.getName());
		yes.findViewById(R.id.iv_history_is).performClick();
		Activity deleting = open(next(yes), HistoryIsDeletingActivity.class.getName());
		Host.waitFor(deleting::isFinishing);
		Activity deleted = open(next(deleting), HistoryIsDeletedActivity.class.getName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(deleted.isFinishing());

		c.pause().stop().restart().start().resume();
		Host.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
		List<String> numbers = new ArrayList<>();
		for (View row : rows(list, 10)) {
			numbers.add(text(row, R.id.tv_history_number));
		}
		assertFalse(numbers.contains("111"));
		assertEquals("110", numbers.get(0));
	}

	/** The server refusing a give-up or a delete (a bag that is not the user's), or the history of a lost session. */
	@Test
	public void serverRefusesGiveUpAndDelete() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BagIsCancelingActivity.class).putExtra("cancelBagId", "102");
		Activity canceling = Robolectric.buildActivity(BagIsCancelingActivity.class, i).setup().get();
		Host.waitFor(canceling::isFinishing);
		assertEquals("放弃当前包失败", ShadowToast.getTextOfLatestToast());

		i = new Intent(RuntimeEnvironment.getApplication(), HistoryIsDeletingActivity.class).putExtra("id", "102");
		Activity deleting = Robolectric.buildActivity(HistoryIsDeletingActivity.class, i).setup().get();
		Host.waitFor(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(deleting.isFinishing());

		// No server: the request fails, and a pull to refresh asks again.
		Host.stop();
		OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
		Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求出错"));
		// A session the server no longer knows: the history shows its message and the failure view.
		Host.start(Host.DATA);
		history.onRefresh();
		Host.waitFor(() -> history.findViewById(R.id.tv_order).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.lv_order_history).getVisibility());
	}
}
