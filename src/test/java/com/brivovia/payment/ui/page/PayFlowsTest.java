package com.brivovia.payment.ui.page;

import static com.brivovia.payment.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.JsPromptResult;

import com.brivovia.payment.TestSupport;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.google.GooglePlayAPI;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;
import com.brivovia.payment.ui.PaymentActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Paying from the confirm dialog of the SDK activity, against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowsTest {
	private final List<Bundle> paid = new CopyOnWriteArrayList<>();
	private PaymentActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUpInitialized();
		GlobalState.uiOptions.put("show_product_list", false);
		PaymentQueryStore.queries.clear();
		UCCallbackListenersSets.setPayListener(new SDKCallbackListener() {
			public void callback(int code, Bundle data) {
				if (code == CODE_PAY_SUCCESS)
					paid.add(data);
			}

			public void onErrorResponse(SDKError error) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		GooglePlayAPI.setAvailable(false);
		GooglePlayAPI.setPaying(false);
		TestSupport.stopService();
	}

	private void startService() {
		CoreDispatcher.getInstance().call(Commands.StartService, null, activity, null);
	}

	/**
	 * Opens the SDK activity on the confirm page of the sword, or on the main page and from there
	 * the confirm page with the given parent, and answers "Pay".
	 */
	private void confirm(int parentId) {
		Bundle data = new Bundle();
		data.putInt("activity_work_type", 1);
		data.putSerializable("productInfo", GlobalState.productList.get(0));
		data.putString("attach_info", "hero-8");
		GlobalState.uiOptions.put("show_product_list", parentId != 0);
		activity = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("data", data)).setup().get();
		if (parentId != 0) {
			CoreHolder.getInstance().getPageController().startPage(10002, data, parentId);
		}
		TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStrings.get("quickConfirmDialogBtn"))
				.performClick();
	}

	/**
	 * Waits while the clock moves on, so that the query rounds come due: a second at a time, and
	 * only while no thread of the SDK or the server works, so that no step outruns its answer.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(() -> {
			if (!working())
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return condition.call();
		});
	}

	private static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE)
				for (StackTraceElement frame : t.getValue())
					if (frame.getClassName().startsWith("com.brivovia.payment"))
						return true;
		return false;
	}

	private Bundle page() {
		return CoreHolder.getInstance().getPageController().getCurrentPage().getData();
	}

	private String smsPaidUpToProcessPage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		confirm(0);
		waitFor(() -> PaymentQueryStore.currentPageId == 10003);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		String tradeId = page().getString("trade_id");
		assertEquals("56161", sms.getDestinationAddress());
		assertTrue(sms.getText().contains(tradeId));
		return tradeId;
	}

	/**
	 * The game starts the service while the page's rounds run, so the order is pending there too:
	 * paid, the game hears of it once, also over the rounds of the next 31 minutes, and the server
	 * hears that the game was told.
	 */
	@Test
	public void smsPaidOpensTheSuccessPage() throws Exception {
		String tradeId = smsPaidUpToProcessPage();
		startService();
		TestSupport.operator(tradeId, "paid");
		waitFor(() -> PaymentQueryStore.currentPageId == 10007);
		waitFor(() -> !server.getSyncs(tradeId).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		TestSupport.waitFor(() -> !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
		assertEquals(1, paid.size());
		assertEquals(tradeId, paid.get(0).getString("trade_id"));
	}

	/**
	 * The fail page stays until "Back to game", which stores the order; paid later, the service
	 * tells the game with the order's ext_info.
	 */
	@Test
	public void smsFailedOpensTheFailPage() throws Exception {
		String tradeId = smsPaidUpToProcessPage();
		TestSupport.operator(tradeId, "failed");
		waitFor(() -> PaymentQueryStore.currentPageId == 10008);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		assertTrue(CoreHolder.getInstance().getPageController().getCurrentPage() instanceof PagePayUnSuccess);
		assertFalse(activity.isFinishing());
		TestSupport.find(CoreHolder.getInstance().getPageController().getRootView(),
				LocalizedStrings.get("backToGameBtnTxt")).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(tradeId, PendingOrderDao.getPendingOrders(activity).get(0).orderId);
		assertTrue(paid.isEmpty());

		TestSupport.operator(tradeId, "paid");
		startService();
		waitFor(() -> paid.size() == 1);
		assertEquals("hero-8", paid.get(0).getString("ext_info"));
	}

	/** Denied goes back to the main page; forbidden for good brings up the permission prompt. */
	@Test
	public void smsPermissionRefused() throws Exception {
		String[] sms = { Manifest.permission.SEND_SMS };
		int[] denied = { PackageManager.PERMISSION_DENIED };
		confirm(0);
		waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
		activity.onRequestPermissionsResult(1, sms, denied);
		waitFor(() -> PaymentQueryStore.currentPageId == 10000);

		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, false);
		confirm(0);
		waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
		activity.onRequestPermissionsResult(1, sms, denied);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocalizedStrings.get("permissionSMS"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A refused order brings up the retry dialog: Retry orders again, Cancel goes to the page. */
	@Test
	public void refusedOrderOffersRetry() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		GlobalState.appId = "unknown-app";
		confirm(0);
		waitFor(this::retryDialogShows);
		GlobalState.appId = "test-app";
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> PaymentQueryStore.currentPageId == 10003);

		GlobalState.appId = "unknown-app";
		confirm(10001);
		waitFor(this::retryDialogShows);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> PaymentQueryStore.currentPageId == 10000);
	}

	private boolean retryDialogShows() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& LocalizedStrings.get("orderFailRetryTips").equals(shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void wapPaysOnItsSiteUntilTheBackPage() throws Exception {
		GlobalState.operator = null;
		confirm(0);
		waitFor(() -> ((CommonPayPage) CoreHolder.getInstance().getPageController().getCurrentPage()).page != null);
		CommonPayPage.PayWebView web = ((CommonPayPage) CoreHolder.getInstance().getPageController().getCurrentPage()).page;
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/pay?trade_id="));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		JsPromptResult prompt = new JsPromptResult(null);
		assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "code?", "", prompt));
		assertTrue(shadowOf(prompt).wasCancelled());
		web.loadUrl("https://pay.example/sdk/back.htm");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		waitFor(() -> PaymentQueryStore.currentPageId == 10003);
	}

	@Test
	public void googlePlayWhenItsBillingIsThere() throws Exception {
		GooglePlayAPI.setAvailable(true);
		confirm(0);
		waitFor(() -> PaymentQueryStore.currentPageId == 10008);
		assertEquals("Google", page().getString("ErrFrom"));

		// started with no Google orders, the loops end at once; the paid purchase starts them again
		startService();
		waitFor(() -> !TestSupport.inLoop("GoogleOrder", false));
		GooglePlayAPI.setPaying(true);
		confirm(0);
		waitFor(() -> PaymentQueryStore.currentPageId == 10007);
		assertEquals("GP", page().getString("fromGP"));
		String tradeId = page().getString("trade_id");
		waitFor(() -> !server.getSyncs(tradeId).isEmpty() && paid.size() == 1);
		assertTrue(server.getSyncs(tradeId).get(0).getString("gw_order_id").startsWith("GPA."));
		assertEquals(tradeId, paid.get(0).getString("trade_id"));
	}
}
