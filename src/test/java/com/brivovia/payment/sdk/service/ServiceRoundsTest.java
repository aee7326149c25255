/*
 * Robolectric tests of the background order service, which is started and stopped through
 * CoreDispatcher commands. Each test stores orders first and then watches what the game's own
 * callback listener collects in paid. The first test watches orders that the rounds query, and the
 * second watches Google orders that are told to the game and synced with the server. A stopped
 * service must run no further round, and a restart must pick up what is left; tearDown stops the
 * service so no loop carries into the next test.
 */
package com.brivovia.payment.sdk.service;

import static com.brivovia.payment.TestSupport.server;
import static com.brivovia.payment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.payment.TestSupport;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.order.OperatorOrder;
import com.brivovia.payment.sdk.service.data.OrderDatabase;
import com.brivovia.payment.sdk.service.data.OrderRecord;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceRoundsTest {
	/**
	 * The waitFor polls read this list while callbacks may add to it from another thread; a
	 * copy-on-write list lets the reads and adds proceed without locking.
	 */
	private final List<Bundle> paid = new CopyOnWriteArrayList<Bundle>();
	private Activity activity;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUpInitialized();
		ctx = GlobalState.appContext;
		// The activity is only passed along in service() calls; setup() takes it through create,
		// start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The query list is static, so queries left by an earlier test would otherwise be answered
		// here too.
		PaymentQueryStore.queries.clear();
		// a fresh start: no Pay has set a pay listener, the game's own listener hears paid orders
		UCCallbackListenersSets.setPayListener(null);
		// Only paid notices are kept; the tests count them to prove each order is told to the game
		// exactly once.
		CoreDispatcher.getInstance().setCallbackListener(new SDKCallbackListener() {
			public void callback(int code, Bundle data) {
				if (code == CODE_PAY_SUCCESS)
					paid.add(data);
			}

			public void onErrorResponse(SDKError error) {
				// An error response fails the test on whichever thread delivers it.
				fail(error.getMessage());
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Stopping here keeps this test's loops from running into the next test.
		TestSupport.stopService();
	}

	@Test
	public void pendingOrdersAreQueriedEachRoundUntilStopped() throws Exception {
		// Both orders are created with distinct ext_info values, so the assertions can tell whose
		// notice arrived.
		String unpaid = newTrade("ext-u"), payed = newTrade("ext-p");
		HashMap<String, JSONObject> query = new HashMap<String, JSONObject>();
		query.put(payed, new JSONObject().put("isQuery", true).put("orderId", payed).put("ext_info", "ext-p"));
		PaymentQueryStore.queries.add(query);
		PaymentQueryStore.save(unpaid);
		// Marks the order paid on the server, so the first round finds it paid.
		TestSupport.operator(payed, "paid");

		service(Commands.StartService);
		// A non-zero next task time on the main looper means a later round is already posted, so
		// the first round has finished.
		waitFor(() -> paid.size() == 1 && !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
		assertEquals(payed, paid.get(0).getString("trade_id"));
		assertEquals("ext-p", paid.get(0).getString("ext_info"));
		assertEquals(unpaid, PendingOrderDao.getPendingOrders(ctx).get(0).orderId);
		// The paid order is not pending, so exactly one pending order remains.
		assertEquals(1, PendingOrderDao.getPendingOrders(ctx).size());

		// stopped: the next round does not come, although the order is paid now
		service(Commands.StopService);
		TestSupport.operator(unpaid, "paid");
		// 31 minutes of clock would bring any scheduled round due; the 300 ms sleep gives
		// off-thread work time to land before the count is checked, which must still be 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		Thread.sleep(300);
		assertEquals(1, paid.size());

		// On restart the still-pending order is queried again, now paid, so the game gets a second
		// notice and the pending store empties.
		service(Commands.StartService);
		waitFor(() -> paid.size() == 2);
		assertEquals(unpaid, paid.get(1).getString("trade_id"));
		assertTrue(PendingOrderDao.getPendingOrders(ctx).isEmpty());
	}

	@Test
	public void googleOrdersSyncWithNetworkAndAreToldToTheGame() throws Exception {
		// The known trade is created on the server; the GPA one never is.
		String unknown = "GPA.0000-unknown", known = newTrade("ext-g");
		save(unknown);
		save(known);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);

		service(Commands.StartService);
		// Both stored orders reach the game, and the check waits until the sync loop is asleep, so
		// that its first pass is over.
		waitFor(() -> paid.size() == 2 && sleeping("GoogleOrderSyncHandler"));
		assertEquals(known, paid.get(1).getString("trade_id"));
		assertEquals("ext-g", paid.get(1).getString("ext_info"));
		assertTrue(OrderDatabase.getNotifyOrders(ctx).isEmpty());
		// no network: the pass was skipped
		assertTrue(server.getSyncs(known).isEmpty());
		// Without a network no sync ran, so both orders stay queued for syncing.
		assertEquals(2, OrderDatabase.getSyncOrders(ctx).size());

		network.setActiveNetworkInfo(online);
		TestSupport.inLoop("GoogleOrderSyncHandler", true);
		// Only the order the server knows leaves the sync list; the one never created there stays.
		waitFor(() -> OrderDatabase.getSyncOrders(ctx).size() == 1);
		assertEquals(unknown, OrderDatabase.getSyncOrders(ctx).get(0).tradeId);
		JSONObject sync = server.getSyncs(known).get(0);
		assertEquals(known, sync.getString("trade_id"));
		// The sync carries the gateway fields set in save(), "gw-" and "GPA." each followed by the
		// trade id.
		assertEquals("gw-" + known, sync.getString("gw_result"));
		assertEquals("GPA." + known, sync.getString("gw_order_id"));

		// stopped, the loops end at their next check; started again, they run again
		TestSupport.stopService();
		service(Commands.StartService);
		// A restart after the stop brings the sync loop back to its sleeping state.
		waitFor(() -> sleeping("GoogleOrderSyncHandler"));
	}

	private void service(Commands command) {
		// Commands go through the dispatcher with no params and no listener; results come to the
		// listener set in setUp.
		CoreDispatcher.getInstance().call(command, null, activity, null);
	}

	private static String newTrade(String extInfo) {
		Product p = GlobalState.productList.get(0);
		// Orders are always made for the first product; only the trade id of the response is used.
		return OperatorOrder.create(p.getName(), p.getId(), ProductType.of(p.getType()), p.getPrice(), p.getRate(),
				null, null, null, p.getCurrencyId(), extInfo).getRsp_data().getTrade_id();
	}

	private void save(String tradeId) throws Exception {
		OrderRecord record = new OrderRecord();
		record.tradeId = tradeId;
		record.gwResult = "gw-" + tradeId;
		record.gwOrderId = "GPA." + tradeId;
		// This JSON text is what the game is later told, so the paid bundle carries ext_info
		// "ext-g".
		record.notifyData = new JSONObject().put("trade_id", tradeId).put("ext_info", "ext-g")
				.put("order_status", "paid").toString();
		OrderDatabase.save(ctx, record);
	}

	/** A loop thread asleep between passes. */
	private static boolean sleeping(String loop) {
		// Every thread's stack is scanned; a thread matches when any of its frames belongs to a
		// class whose name contains the loop name and the thread is in TIMED_WAITING, such as a
		// timed sleep.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : t.getValue())
				if (frame.getClassName().contains(loop) && t.getKey().getState() == Thread.State.TIMED_WAITING)
					return true;
		return false;
	}
}
