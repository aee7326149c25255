package com.brivovia.payment.sdk.handler;

import android.os.Handler;
import android.os.Looper;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the query rounds (QueryObserver$1) of the store's orders. This class must keep no
 * anonymous classes: their class names would clash with the round classes.
 */
public class QueryObserver implements PaymentObserver {
	private static final String TAG = "QueryObserver";

	/**
	 * Each order that is not queried yet gets its own round. The rounds' handlers live on the main
	 * looper, so a call from another thread is posted there.
	 */
	@Override
	public void needQuery() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(this::needQuery);
			return;
		}
		for (HashMap<String, JSONObject> query : PaymentQueryStore.queries) {
			String tradeId = query.keySet().iterator().next();
			JSONObject requestData = query.get(tradeId);
			try {
				if (!requestData.optBoolean("isQuery")) {
					requestData.put("isQuery", true);
					new QueryObserver$1(this, requestData, GlobalState.appContext, tradeId, null).sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				Logs.e(TAG, "can't query " + tradeId + ": " + e.getMessage(), 6040);
			}
		}
	}

	/**
	 * Takes an order whose result is final out of the store.
	 */
	static void finish(String tradeId) {
		for (HashMap<String, JSONObject> query : PaymentQueryStore.queries) {
			if (query.containsKey(tradeId)) {
				PaymentQueryStore.queries.remove(query);
			}
		}
	}
}
