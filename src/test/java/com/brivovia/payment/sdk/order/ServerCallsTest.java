/*
 * Tests the order calls against the local PaymentServer: creating SMS and WAP orders, querying,
 * syncing and notifying an order, and how each call answers a wrong signing key or a closed port.
 * setUp restores the initialized GlobalState before every test, which undoes the signKey that one
 * test replaces.
 */
package com.brivovia.payment.sdk.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.payment.TestSupport;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.OperatorOrderResponse;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.entity.ResponseData;
import com.brivovia.payment.sdk.entity.WapOrderResponse;

import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUpInitialized();
	}

	/**
	 * An SMS order for "in.sword"; its ext-1 comes back both in the order and in the later query.
	 */
	private static OperatorOrderResponse operatorOrder() {
		return OperatorOrder.create("Sword", "in.sword", ProductType.ITEM, "10", null, "cp-1", null, null, "INR",
				"ext-1");
	}

	private static WapOrderResponse wapOrder() {
		return WapOrderCreator.createOrder(PaymentType.WAP, "Gold", "in.gold", ProductType.CURRENCY, "50", "100",
				"cp-2", null, null, "INR", "ext-2");
	}

	@Test
	public void ordersGetFreshTradeIds() {
		ResponseData sms = operatorOrder().getRsp_data();
		// The SMS body contains the order's own trade id.
		assertEquals("56161", sms.getSms_number());
		assertTrue(sms.getSms_content().contains(sms.getTrade_id()));
		assertEquals("ext-1", sms.getExt_info());

		WapOrderResponse wap = wapOrder();
		assertEquals("ok", wap.getStatus());
		String tradeId = wap.getRsp_data().getTrade_id();
		// Each create gets its own trade id, even within one test.
		assertFalse(tradeId.equals(sms.getTrade_id()));
		// The WAP pay URL ends with the trade id as its query.
		assertTrue(wap.getRsp_data().getPay_url().endsWith("/pay?trade_id=" + tradeId));
	}

	@Test
	public void knownOrderIsQueriedSyncedAndNotified() throws Exception {
		String tradeId = operatorOrder().getRsp_data().getTrade_id();
		// The order is marked paid at the server before the query, so the query reports "paid".
		TestSupport.operator(tradeId, "paid");

		QueryResponse query = (QueryResponse) OrderQuery.query(tradeId);
		assertEquals("paid", query.getRsp_data().getOrder_status());
		assertEquals("ext-1", query.getRsp_data().getExt_info());

		assertTrue(OrderSync.sync(tradeId, NotifyStatus.SUCCESSFUL));
		JSONObject content = new JSONObject().put("trade_id", tradeId).put("gw_result", "0");
		assertTrue(OrderNotifier.notifyOrder(tradeId, content, NotifyStatus.SUCCESSFUL));
		// The sync is stored first and the notify second, so index 1 holds the notify content with
		// gw_result "0".
		assertEquals("0", TestSupport.server.getSyncs(tradeId).get(1).getString("gw_result"));
	}

	@Test
	public void requestSignedWithAnotherKeyIsRefused() throws Exception {
		String tradeId = operatorOrder().getRsp_data().getTrade_id();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A new 1024-bit key doesn't match the public key the server holds, so the server answers
		// 403.
		generator.initialize(1024);
		GlobalState.signKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());

		// On refusal, query returns the reply as a String rather than a QueryResponse.
		assertTrue(((String) OrderQuery.query(tradeId)).contains("403"));
		assertFalse(OrderSync.sync(tradeId, NotifyStatus.SUCCESSFUL));
		assertFalse(OrderNotifier.notifyOrder(tradeId, new JSONObject(), NotifyStatus.SUCCESSFUL));
		// Refused calls leave no sync stored for the trade.
		assertTrue(TestSupport.server.getSyncs(tradeId).isEmpty());
	}

	@Test
	public void unreachableServerGivesNoOrderAndNoSync() throws Exception {
		// Binding port 0 gets a free port, and closing it leaves a port where connections are
		// refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("brivovia.payment.server", "http://127.0.0.1:" + socket.getLocalPort());
		try {
			assertNull(operatorOrder());
			assertNull(wapOrder());
			assertFalse(OrderSync.sync("T1", NotifyStatus.SUCCESSFUL));
			assertFalse(OrderNotifier.notifyOrder("T1", new JSONObject(), NotifyStatus.SUCCESSFUL));
		} finally {
			// Restored in finally, so later tests reach the server even after a failed assertion.
			System.setProperty("brivovia.payment.server", TestSupport.server.getBaseUrl());
		}
	}
}
