package com.brivovia.payment.sdk.core.query;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.sdk.handler.PaymentSubject;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The orders the process page queries. Each entry maps one trade id to {isQuery, orderId,
 * order_time, ext_info}; owner is the page that hears the results, currentPageId the page shown.
 */
public class PaymentQueryStore {
	public static List<HashMap<String, JSONObject>> queries = new CopyOnWriteArrayList<HashMap<String, JSONObject>>();
	public static PaymentSubject owner;
	public static int currentPageId;

	/**
	 * Records the trade as a pending order, which the 30-minute round of the service queries. Its
	 * ext_info comes from the query store when the order is there.
	 */
	public static void save(String tradeId) {
		String extInfo = "";
		for (HashMap<String, JSONObject> query : queries) {
			JSONObject entry = query.get(tradeId);
			if (entry != null) {
				extInfo = entry.optString("ext_info");
			}
		}
		PendingOrderDao.save(GlobalState.appContext, tradeId, extInfo);
	}
}
