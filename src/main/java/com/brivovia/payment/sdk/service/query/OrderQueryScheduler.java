package com.brivovia.payment.sdk.service.query;

import android.content.Context;

import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.handler.GoogleOrderNotifyHandler;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the orders of the pay pages over to the background rounds.
 */
public class OrderQueryScheduler {

	/**
	 * The process page's queries still in the store become pending orders, so the 30-minute
	 * round goes on asking for them once the page is gone.
	 */
	public static void schedule(Context context) {
		for (HashMap<String, JSONObject> query : PaymentQueryStore.queries) {
			for (Map.Entry<String, JSONObject> entry : query.entrySet()) {
				PendingOrderDao.save(context, entry.getKey(), entry.getValue().optString("ext_info"));
			}
		}
	}

	/**
	 * The paid Google orders are told to the game by the notify loop.
	 */
	public static void scheduleGoogle(Context context) {
		GoogleOrderNotifyHandler.startNotifyLoop();
	}
}
