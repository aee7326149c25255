/*
 * Robolectric tests of the pages that the SDK activity shows. pay() issues Pay as a game would,
 * takes the Intent from the callback and builds PaymentActivity with it; the tests then open pages
 * by id through the PageController with startPage(id, data, parentId). idle() moves the main
 * looper clock to fire countdowns, and rotate() replays a configuration change midway to show that
 * the page keeps working. The outcome is checked through the visible texts, PaymentQueryStore and
 * the pending order store.
 */
package com.brivovia.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.brivovia.payment.TestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovia.payment.TestSupport;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.service.data.PendingOrder;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;
import com.brivovia.payment.ui.page.CommonPayPage;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * The exit button shows this label plus the remaining seconds, as "label(3)".
	 */
	private final String back = LocalizedStrings.get("backToGameBtnTxt");
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUpInitialized();
		app = GlobalState.appContext;
		PaymentQueryStore.queries.clear();
	}

	/** Pay as the game calls it; the SDK activity starts with the Intent of callback code 0. */
	private PaymentActivity pay(String productId) {
		// The anonymous listener cannot assign a local variable, so it writes into a one-element
		// array.
		final Intent[] intent = new Intent[1];
		SDKCallbackListener listener = new SDKCallbackListener() {
			public void callback(int code, Bundle data) {
				intent[0] = data.getParcelable("intent");
			}

			public void onErrorResponse(SDKError error) {
				fail(error.getMessage());
			}
		};
		CoreDispatcher.getInstance().setCallbackListener(listener);
		Bundle params = new Bundle();
		if (productId != null)
			params.putString("product_id", productId);
		CoreDispatcher.getInstance().call(Commands.Pay, params, null, listener);
		// setClass points the Intent at PaymentActivity in this app, and setup() runs the activity
		// through resume.
		return Robolectric.buildActivity(PaymentActivity.class, intent[0].setClass(app, PaymentActivity.class)).setup().get();
	}

	private static PageController pages() {
		return CoreHolder.getInstance().getPageController();
	}

	private static void idle(int seconds) {
		// idleFor runs every main-looper task that is due within the given span; idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void rotate(PaymentActivity activity) {
		// Passing the unchanged configuration replays a rotation without altering any resources.
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
	}

	private static Bundle order(int product, String tradeId) {
		Bundle data = new Bundle();
		// The pages read productInfo as a Serializable Product, together with trade_id and
		// ext_info.
		data.putSerializable("productInfo", GlobalState.productList.get(product));
		data.putString("trade_id", tradeId);
		data.putString("ext_info", "ext");
		return data;
	}

	@Test
	public void productListOpensConfirmDialog() {
		PaymentActivity activity = pay(null);
		View root = pages().getRootView();
		for (Product p : GlobalState.productList)
			assertNotNull(find(root, p.getName()));
		Product gold = GlobalState.productList.get(2);
		((View) find(root, gold.getName()).getParent()).performClick();
		idle(0);
		assertEquals(10002, pages().getCurrentPage().pageId);
		// The confirm page got the clicked product (the third one) as its data.
		assertEquals(gold.getId(), ((Product) pages().getCurrentPage().getData().getSerializable("productInfo")).getId());
		rotate(activity);

		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		assertNotNull(find(content, "1 " + gold.getCurrencyId() + " = " + gold.getRate() + " " + gold.getName()));
		find(content, LocalizedStrings.get("cancelBtnTxt")).performClick();
		assertFalse(dialog.isShowing());
		// Cancel returns to page 10000, which PaymentQueryStore records as the current page.
		assertEquals(10000, PaymentQueryStore.currentPageId);

		// No operator and no network leave no way to pay: OK on the unavailable dialog closes the SDK
		GlobalState.operator = "";
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = pay("in.sword");
		AlertDialog unavailable = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LocalizedStrings.get("payUnavailableTips"), shadowOf(unavailable).getMessage().toString());
		unavailable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void successPageCountsDownAndCloses() {
		PaymentActivity activity = pay(null);
		// The page under test is opened over page 10003, so closing it goes through the normal
		// parent handling.
		pages().startPage(10007, order(0, "T-success"), 10003);
		TextView exit = find(pages().getRootView(), back);
		idle(0);
		// The countdown starts at 3 and drops one per second: (2) after 1 s, (1) after 2 s, and
		// the activity finishes at 3 s; the back press and rotation in between do not stop it.
		assertEquals(back + "(3)", exit.getText().toString());
		activity.onBackPressed();
		rotate(activity);
		idle(1);
		assertEquals(back + "(2)", exit.getText().toString());
		idle(1);
		assertEquals(back + "(1)", exit.getText().toString());
		assertFalse(activity.isFinishing());
		idle(1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failPageShowsTipsAndStoresTrade() {
		// Each error source gets its own activity and trade id, so the pending check below finds
		// that round's order.
		for (String errFrom : new String[] { "Google", "Sms" }) {
			PaymentActivity activity = pay(null);
			Bundle data = order(1, "T-fail-" + errFrom);
			data.putString("ErrFrom", errFrom);
			pages().startPage(10008, data, 10003);
			View root = pages().getRootView();
			boolean google = errFrom.equals("Google");
			assertNotNull(find(root, LocalizedStrings.get(google ? "failTips21" : "failTips2")));
			// Each source shows its own tip and never the other's.
			assertNull(find(root, LocalizedStrings.get(google ? "failTips2" : "failTips21")));
			rotate(activity);
			// The exit button on one, the title bar's close button on the other
			find(root, google ? back : "\u00d7").performClick();
			idle(0);
			assertTrue(activity.isFinishing());
			boolean stored = false;
			for (PendingOrder pending : PendingOrderDao.getPendingOrders(app))
				stored |= pending.orderId.equals("T-fail-" + errFrom);
			assertTrue(stored);
		}
	}

	private static int queued(String tradeId) {
		// Counts the query entries keyed by the trade id, so a duplicate queueing shows up as 2.
		int n = 0;
		for (HashMap<String, JSONObject> query : PaymentQueryStore.queries)
			n += query.containsKey(tradeId) ? 1 : 0;
		return n;
	}

	@Test
	public void processPageCountsDownAndEnquires() throws Exception {
		PaymentActivity activity = pay("in.gold");
		// Paying for in.gold leaves SMS as the selected pay type.
		assertEquals(PaymentType.SMS, CommonPayPage.getSelectedType());
		pages().startPage(10003, order(2, "T-process"), 10002);
		View root = pages().getRootView();
		String title = LocalizedStrings.get("smsProgressText");
		TextView titleView = find(root, title);
		// Opening the process page queues its order exactly once.
		assertEquals(1, queued("T-process"));
		idle(1);
		// The title counts down from 30, so one second turns "30" into "29".
		assertEquals(title.replace("30", "29"), titleView.getText().toString());
		rotate(activity);

		// Enquiry queues the order again only when it has left the store
		PaymentQueryStore.queries.clear();
		TextView enquiry = find(root, LocalizedStrings.get("enquiryBtnTxt"));
		enquiry.performClick();
		assertEquals(LocalizedStrings.get("orderQueryingToast"), ShadowToast.getTextOfLatestToast());
		// Queueing happens asynchronously, so the test polls for it instead of checking at once.
		TestSupport.waitFor(() -> queued("T-process") == 1);
		enquiry.performClick();
		Thread.sleep(200);
		// The second click finds the order already queued, so the count stays at 1.
		assertEquals(1, queued("T-process"));

		// on top, its own countdown ends the SDK
		idle(31);
		assertTrue(activity.isFinishing());
	}
}
