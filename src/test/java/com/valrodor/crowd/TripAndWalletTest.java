/*
 * Drives the trip, wallet and cash-out screens under Robolectric against the Host test server,
 * which each test starts with Host.DATA (except the two that need no server) and tearDown stops. A
 * flow is walked screen by screen: a click makes an activity start the next one, and follow reads
 * that started intent and builds the named activity with it. So a click must come before its
 * follow, and each follow consumes the intent it reads. Lists fill only after a server reply, so
 * row and items wait on Host.waitFor until the adapter, unwrapped from any header adapter, holds
 * the entry. The tests that log in use distinct phone numbers.
 */
package com.valrodor.crowd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.valrodor.crowd.activity.AddCardActivity;
import com.valrodor.crowd.activity.BagSuccessWindowActivity;
import com.valrodor.crowd.activity.DialogQiangbaoActivity;
import com.valrodor.crowd.activity.MyCardActivity;
import com.valrodor.crowd.activity.MyMoneyActivity;
import com.valrodor.crowd.activity.PlanOkActivity;
import com.valrodor.crowd.activity.PlanTripActivity;
import com.valrodor.crowd.activity.PostStrokeActivity;
import com.valrodor.crowd.activity.SelfWindowActivity;
import com.valrodor.crowd.activity.ShowActivity;
import com.valrodor.crowd.activity.TackChangeActivity;
import com.valrodor.crowd.activity.TackOkActivity;
import com.valrodor.crowd.activity.TakingBagActivity;
import com.valrodor.crowd.activity.UploadSuccessActivity;
import com.valrodor.crowd.adapter.MyStrokeAdapter;
import com.valrodor.crowd.entity.PlanTripEnetity;
import com.valrodor.crowd.utils.GsonUtils;
import com.valrodor.crowd.utils.CameraUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Trip plans, posting a trip and the wallet, and the cash-out amount rule. */
@RunWith(RobolectricTestRunner.class)
public class TripAndWalletTest {

	/**
	 * Runs after every test, including the two that never started the server and the retry test,
	 * which stops and restarts it mid-way.
	 */
	@After
	public void tearDown() {
		Host.stop();
	}

	/** Logged in, identity checked on the server (the identity check's SelfWindowActivity with what SelfActivity gives it). */
	private static void verifiedUser(String phone) throws Exception {
		// verifiedUser starts the server itself, so a test that calls it must not call Host.start
		// first.
		Host.start(Host.DATA);
		Host.login(phone);
		// The extras are those SelfActivity hands to the identity check; the two photo extras are
		// passed as Base64 text.
		SelfWindowActivity self = Robolectric.buildActivity(SelfWindowActivity.class, new Intent()
				.putExtra("realName", "Li Lei").putExtra("idcard", "31010119900101123X")
				.putExtra("idcardHand", "aGFuZA==").putExtra("idcardFront", "ZnJvbnQ=")).setup().get();
		// The window finishes only once the server has answered the check, so when this returns
		// the user is verified on the server side.
		Host.waitFor(self::isFinishing);
	}

	/** Builds the screen that the last click on this one started, with that intent. */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second follow on
		// the same activity reads the next started screen, or fails on null if there is none.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The activity is built with the very intent the app made, so its extras reach the new
		// screen as they would on a device.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The row the list's own adapter makes for this entry (past any header), once the entry is there. */
	private static View row(ListView list, int position) {
		// Positions are 0-based, so getCount() > position means the requested entry is present;
		// the null check covers a list whose adapter is not yet set.
		Host.waitFor(() -> items(list) != null && items(list).getCount() > position);
		return items(list).getView(position, null, list);
	}

	private static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// A ListView with headers or footers wraps its adapter, which shifts positions; unwrapping
		// lets position 0 mean the first entry.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static void writeBitmap(File file, int size) throws Exception {
		// The camera and crop output files can lie in folders that do not exist yet, so the parent
		// folders are made before writing.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The bitmap is square and one solid colour, written as JPEG at quality 90; only its size
		// matters, since later steps check the width of what the app sends.
		b.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void myTripRowIsAView() {
		// A bare Activity is enough as the context, and a null parent checks that the adapter
		// inflates its row without one.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertNotNull(new MyStrokeAdapter(List.of("MU5101"), a).getView(0, null, null));
	}

	/** A trip reply with its cookie, trips and sites can travel as a serializable extra. */
	@Test
	public void tripReplySerializes() throws Exception {
		PlanTripEnetity reply = GsonUtils.json2bean("{\"result\":1,\"cookie\":{\"name\":\"sid\"},"
				+ "\"trips\":[{\"flight\":\"MU5101\"}],\"siteNs\":[{\"id\":\"1\"}]}", PlanTripEnetity.class);
		// writeObject throws NotSerializableException if the entity or any nested cookie, trip or
		// site object is not Serializable; that exception is the test's only check.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(reply);
	}

	@Test
	public void tripPlansWithNoneShowTheRetryView() throws Exception {
		Host.start(Host.DATA);
		Host.login("13800000013");
		PlanTripActivity plans = Robolectric.buildActivity(PlanTripActivity.class).setup().get();
		View retry = plans.findViewById(R.id.tv_plan_trip);
		// With no trips the retry view shows and the list stays gone.
		Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, plans.findViewById(R.id.lv_Plan_Trip).getVisibility());
		retry.performClick();
		// A tap hides the retry view at once, and it comes back when the empty reply arrives.
		assertEquals(View.GONE, retry.getVisibility());
		Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);

		// No server: the request fails, and a pull to refresh asks again.
		Host.stop();
		retry.performClick();
		// String.valueOf turns a missing toast into "null", so the wait simply keeps polling
		// instead of throwing.
		Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求出错"));
		Host.start(Host.DATA);
		// After the restart a pull to refresh asks again and, with still no trips, the retry view
		// returns.
		plans.onRefresh();
		Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
	}

	@Test
	public void postTripWithTicketPhotoThenItIsListed() throws Exception {
		Host.start(Host.DATA);
		Host.login("13800000014");
		PostStrokeActivity post = Robolectric.buildActivity(PostStrokeActivity.class).setup().get();
		type(post, R.id.stratSpace_edit, "East Gate");
		type(post, R.id.arrivalSpace_edit, "West Gate");
		type(post, R.id.stratTime_edit, "2026-02-01 09:00");
		type(post, R.id.et_postStroke_translation_number, "MU5101");
		post.findViewById(R.id.bt_postStroke_ok).performClick();
		// Four fields but no ticket photo: the form is refused with a toast and the screen stays
		// open.
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		// The ticket from the album, cropped by the phone's crop activity into the file it is given.
		post.findViewById(R.id.iv_post_stroke_image).performClick();
		// In the photo dialog item 1 is the album and item 0 the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop writes into the file named by EXTRA_OUTPUT, so the test plays the crop activity
		// by writing a 16-pixel image there.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeBitmap(new File(out.getPath()), 16);
		shadowOf(post).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// Then by camera: the camera writes the file it is given and answers with no intent, the crop takes that photo.
		post.findViewById(R.id.iv_post_stroke_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeBitmap(new File(photo.getPath()), 40);
		// The camera answers with a null intent; the app must crop the file it handed to the
		// camera, which the next assertion checks by comparing URIs.
		shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(photo, crop.intent.getData());
		// Writes a 20-pixel crop result; this distinguishes it from the 16-pixel album crop and
		// the 40-pixel raw camera photo.
		writeBitmap(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 20);
		shadowOf(post).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		post.findViewById(R.id.bt_postStroke_ok).performClick();
		assertTrue(post.isFinishing());
		// peek leaves the intent queued, so follow below can still read it.
		Intent posting = shadowOf(post).peekNextStartedActivity();
		// A width of 20 shows the last crop, not the album crop (16) or the uncropped camera photo
		// (40), is what the post carries.
		assertEquals(20, CameraUtil.base64ToBitmap(posting.getStringExtra("phote_select")).getWidth());
		PlanOkActivity sending = follow(post, PlanOkActivity.class);
		Host.waitFor(sending::isFinishing);
		UploadSuccessActivity done = follow(sending, UploadSuccessActivity.class);
		done.findViewById(R.id.qq_share).performClick();
		Intent chooser = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Host.idle lets the posted share callback run, which shows the toast and closes the
		// screen.
		Host.idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(done.isFinishing());

		PlanTripActivity plans = Robolectric.buildActivity(PlanTripActivity.class).setup().get();
		// Row 0 is the trip just posted.
		View trip = row(plans.findViewById(R.id.lv_Plan_Trip), 0);
		assertEquals("East Gate", text(trip, R.id.tv_my_stroke_from_place));
		assertEquals("West Gate", text(trip, R.id.tv_my_stroke_to_place));
		assertEquals("2026-02-01 09:00", text(trip, R.id.tv_my_stroke_form_time));
		assertEquals("MU5101", text(trip, R.id.tv_stroke_translation));
	}

	@Test
	public void walletAddCardCashOutAndDeleteCard() throws Exception {
		verifiedUser("13800000018");
		// A balance: grab bag 101 (commission 11.00) and take it with its pickup code.
		DialogQiangbaoActivity grab = Robolectric.buildActivity(DialogQiangbaoActivity.class,
				new Intent().putExtra("bagId", "101")).setup().get();
		grab.findViewById(R.id.btn_ok_grab_bag).performClick();
		Host.waitFor(grab::isFinishing);
		assertEquals(BagSuccessWindowActivity.class.getName(),
				shadowOf(grab).getNextStartedActivity().getComponent().getClassName());
		// The pickup code goes straight in as the scan result, skipping the scanner screens.
		TakingBagActivity taking = Robolectric.buildActivity(TakingBagActivity.class,
				new Intent().putExtra("bagId", "101").putExtra("result", "PK101")).setup().get();
		Host.waitFor(taking::isFinishing);
		ShowActivity show = follow(taking, ShowActivity.class);
		// Clears intents queued on the main screen during setup, so the wallet click below is the
		// next one follow reads.
		shadowOf(show).clearNextStartedActivities();
		Host.waitFor(() -> "1".equals(Host.pref("verify"))); // stored from the main screen's bag list

		show.findViewById(R.id.show_wallet_text).performClick();
		MyMoneyActivity wallet = follow(show, MyMoneyActivity.class);
		// The balance is the commission of bag 101: 11.00.
		Host.waitFor(() -> "11.00元".equals(text(wallet, R.id.tv_money)));
		wallet.findViewById(R.id.bt_my_card).performClick();
		MyCardActivity cards = follow(wallet, MyCardActivity.class);
		cards.findViewById(R.id.bt_add_card).performClick();
		AddCardActivity add = follow(cards, AddCardActivity.class);
		// On an empty form the name is the first field checked.
		add.findViewById(R.id.bt_addCard_ok).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.cardPop_edit, "Han Meimei"); // the cardholder, not the verified user
		type(add, R.id.cardNum_edit, "6222020200112233445");
		type(add, R.id.cardType_edit, "ICBC");
		// "12345" is too short to pass as a phone number.
		type(add, R.id.ed_cardPhone, "12345");
		add.findViewById(R.id.bt_addCard_ok).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.ed_cardPhone, "13900000018");
		add.findViewById(R.id.bt_addCard_ok).performClick();
		Host.waitFor(add::isFinishing);

		MyCardActivity list = follow(add, MyCardActivity.class);
		ListView lv = list.findViewById(R.id.lv_card);
		View card = row(lv, 0);
		assertEquals("ICBC", text(card, R.id.tv_CardType));
		assertEquals("6222020200112233445", text(card, R.id.tv_Card));
		assertEquals("Han Meimei", text(card, R.id.tv_CardTypes));
		card.performClick();
		TackChangeActivity cashOut = follow(list, TackChangeActivity.class);
		assertEquals("您的零钱余额为11.00元。", text(cashOut, R.id.tv_TakeMoney));
		// The card is shown as its type with the last four digits: 6222020200112233445 gives
		// ICBC(3445).
		assertEquals("ICBC(3445)", text(cashOut, R.id.cardPop_edit));
		type(cashOut, R.id.et_money, "12");
		cashOut.findViewById(R.id.bt_addCard_ok).performClick();
		// 12 exceeds the 11.00 balance; the field lets it through and the server refuses.
		Host.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cashOut.isFinishing());
		// Cashing out 5.5 leaves 11.00 − 5.50 = 5.50, checked on the wallet below.
		type(cashOut, R.id.et_money, "5.5");
		cashOut.findViewById(R.id.bt_addCard_ok).performClick();
		Host.waitFor(cashOut::isFinishing);
		assertEquals(TackOkActivity.class.getName(),
				shadowOf(cashOut).getNextStartedActivity().getComponent().getClassName());

		show.findViewById(R.id.show_wallet_text).performClick();
		MyMoneyActivity again = follow(show, MyMoneyActivity.class);
		Host.waitFor(() -> "5.50元".equals(text(again, R.id.tv_money)));

		// lv still belongs to the card list screen; row builds a fresh row view for entry 0 whose
		// delete button sends the removal, after which the list empties.
		row(lv, 0).findViewById(R.id.delCard).performClick();
		Host.waitFor(() -> items(lv).getCount() == 0);
	}

	/** The cash-out amount field caps what is typed; it does not cap at the balance (the server refuses that). */
	@Test
	public void cashOutAmountWatcher() {
		TackChangeActivity a = Robolectric.buildActivity(TackChangeActivity.class, new Intent()
				.putExtra("money", "11.00").putExtra("cardType", "ICBC").putExtra("cardNumber", "6222020200112233445")
				.putExtra("cardId", "1")).setup().get();
		EditText money = a.findViewById(R.id.et_money);
		// The field starts with the balance passed as the money extra.
		assertEquals("11.00", money.getText().toString());
		// Each pair is the typed text and what the watcher leaves: "123456" is cut to "1234",
		// "1.234" to "1.23" and "12.3456" to "12.34".
		String[][] cases = { { "1234", "1234" }, { "123456", "1234" }, { "1.2", "1.2" }, { "1.234", "1.23" },
				{ "12.3456", "12.34" }, { ".123456", ".123" }, { "12345.6", "12345.6" }, { "20", "20" } };
		for (String[] c : cases) {
			money.setText(c[0]);
			// The typed text is the failure message, naming which case failed.
			assertEquals(c[0], c[1], money.getText().toString());
		}
		// Resetting before each input means a toast seen afterwards came from that input alone; a
		// lone "." is flagged but kept, and "0.5" raises no toast.
		ShadowToast.reset();
		money.setText(".");
		assertEquals("输入的非法", ShadowToast.getTextOfLatestToast());
		assertEquals(".", money.getText().toString());
		ShadowToast.reset();
		money.setText("-");
		assertEquals("输入的非法", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		money.setText("0.5");
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
