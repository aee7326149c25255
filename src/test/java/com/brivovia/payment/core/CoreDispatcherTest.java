/*
 * Sends Init, Pay, GetProductList and ExitSdk through the shared CoreDispatcher singleton and
 * checks what reaches the game's listener. The listener records each callback code with its
 * Bundle, and each error code. setUp clears the initialized flag, the product list and the UI
 * options and registers the listener again, because the dispatcher and GlobalState outlive each
 * test. Results that arrive later are awaited with TestSupport.waitFor.
 */
package com.brivovia.payment.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.brivovia.apmsdk.log.template.ApmSDKInit;
import com.brivovia.payment.TestSupport;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.ui.PaymentActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Init, Pay, GetProductList and ExitSdk sent through CoreDispatcher as a game sends them. */
@RunWith(RobolectricTestRunner.class)
public class CoreDispatcherTest {
	/**
	 * Copy-on-write lists let the polling test thread read while callbacks append from another
	 * thread.
	 */
	private final List<Integer> codes = new CopyOnWriteArrayList<>();
	private final List<Bundle> data = new CopyOnWriteArrayList<>();
	private final List<Integer> errors = new CopyOnWriteArrayList<>();
	private final SDKCallbackListener game = new SDKCallbackListener() {
		public void callback(int code, Bundle bundle) {
			// data and codes are appended together, so data.get(i) holds the Bundle sent with
			// codes.get(i).
			data.add(bundle);
			codes.add(code);
		}

		public void onErrorResponse(SDKError error) {
			errors.add(error.getCode());
		}
	};
	private final CoreDispatcher dispatcher = CoreDispatcher.getInstance();
	private Activity activity;

	@Before
	public void setUp() {
		GlobalState.initialized = false;
		GlobalState.productList = null;
		GlobalState.uiOptions.clear();
		dispatcher.setCallbackListener(game);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private long count(int code) {
		return codes.stream().filter(c -> c == code).count();
	}

	private void init() throws Exception {
		dispatcher.call(Commands.Init, TestSupport.initParams(), activity, game);
	}

	@Test
	public void initWithSimCountryLoadsProductsUntilExit() throws Exception {
		// A SIM country lets Init pick the country without asking the user.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
		init();
		TestSupport.waitFor(() -> count(SDKCallbackListener.CODE_INIT_SUCCESS) == 1);
		String userId = ApmSDKInit.getSettings().getString("user_id");
		assertTrue(userId.matches("[0-9a-f]{32}"));
		// The "productlist" entry holds a list whose first element is itself the product list.
		List<?> products = (List<?>) dispatcher.call(Commands.GetProductList, null, activity, null)
				.getParcelableArrayList("productlist").get(0);
		assertEquals("in.sword", ((Product) products.get(0)).getId());

		// A second Init succeeds again with the same user id and still starts no activity.
		init();
		TestSupport.waitFor(() -> count(SDKCallbackListener.CODE_INIT_SUCCESS) == 2);
		assertEquals(userId, ApmSDKInit.getSettings().getString("user_id"));
		assertEquals(0, count(SDKCallbackListener.CODE_START_ACTIVITY));

		dispatcher.call(Commands.ExitSdk, null, activity, null);
		assertNull(dispatcher.call(Commands.GetProductList, null, activity, null));
	}

	@Test
	public void initWithoutCountryAsksOnceThenRestoresTheChoice() throws Exception {
		// With neither a SIM country nor a saved choice, Init asks the game to start the SDK
		// activity, with activity_work_type 0 in the intent's data Bundle.
		init();
		assertEquals(1, count(SDKCallbackListener.CODE_START_ACTIVITY));
		Intent intent = data.get(0).getParcelable("intent");
		assertEquals(0, intent.getBundleExtra("data").getInt("activity_work_type"));
		PaymentActivity sdk = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		// Picking the first item closes the activity and completes Init with country id "356".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(sdk.isFinishing());
		TestSupport.waitFor(() -> count(SDKCallbackListener.CODE_INIT_SUCCESS) == 1);
		assertEquals("356", GlobalState.country.getId());

		// The choice was saved, so this Init succeeds without starting the activity again.
		init();
		TestSupport.waitFor(() -> count(SDKCallbackListener.CODE_INIT_SUCCESS) == 2);
		assertEquals(1, count(SDKCallbackListener.CODE_START_ACTIVITY));
	}

	@Test
	public void initErrors() throws Exception {
		dispatcher.call(Commands.Init, null, activity, game);
		assertTrue(codes.isEmpty() && errors.isEmpty());

		// A saved country code of BR makes Init report error 4096 before it returns.
		activity.getSharedPreferences("Init", 0).edit().putBoolean("hadSetCountryCode", true)
				.putString("countryCode", "BR").commit();
		init();
		assertEquals(4096, (int) errors.get(0));

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
		Bundle params = TestSupport.initParams();
		// With a SIM country but an app id the server doesn't know, the error arrives later and
		// initialized stays false.
		params.putString("app_id", "unknown-app");
		dispatcher.call(Commands.Init, params, activity, game);
		TestSupport.waitFor(() -> errors.size() == 2);
		assertTrue(codes.isEmpty());
		assertEquals(false, GlobalState.initialized);
	}

	private Bundle pay(String productId) {
		return pay(productId, game);
	}

	private Bundle pay(String productId, SDKCallbackListener listener) {
		Bundle params = new Bundle();
		if (productId != null) {
			params.putString("product_id", productId);
		}
		return dispatcher.call(Commands.Pay, params, activity, listener);
	}

	@Test
	public void payChecksInitAndProduct() throws Exception {
		// Before Init, Pay returns status -1 and reports error 4095.
		assertEquals(-1, pay("in.sword").getInt("status"));
		assertEquals(4095, (int) errors.get(0));

		TestSupport.setUpInitialized();
		pay("in.nothing");
		assertEquals(4099, (int) errors.get(1));
		// With no per-call listener, Pay returns null and nothing reaches onErrorResponse, even
		// though game is the registered listener.
		assertNull(pay("in.nothing", null));
		assertEquals(2, errors.size());
		assertTrue(codes.isEmpty());

		// The product id matches regardless of case, and the intent carries activity_work_type 1
		// with the product found.
		pay("IN.SWORD");
		Bundle sent = ((Intent) data.get(0).getParcelable("intent")).getBundleExtra("data");
		assertEquals(1, sent.getInt("activity_work_type"));
		assertEquals("in.sword", ((Product) sent.getSerializable("productInfo")).getId());

		// Without a product id, Pay still starts the activity and turns on show_product_list.
		pay(null);
		assertEquals(2, count(SDKCallbackListener.CODE_START_ACTIVITY));
		assertTrue(GlobalState.uiOptions.get("show_product_list"));
	}
}
