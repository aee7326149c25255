package com.brivovia.payment.sdk.service.notify;

import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.entity.ResponseData;
import com.brivovia.payment.sdk.service.data.OrderDatabase;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Tells the game (its pay listener) that an order found paid in the background is paid.
 */
public class CpNotifier {
	private static final String TAG = "CpNotifier";

	/**
	 * A Google order: every field of its notify data goes to the game, then the order is marked
	 * notified. A throw before the mark leaves it for the next pass.
	 */
	public static void notifyCp(Context context, JSONObject notifyData) {
		Bundle data = new Bundle();
		Iterator<String> keys = notifyData.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			data.putString(key, notifyData.optString(key));
		}
		payed(data);
		OrderDatabase.markNotified(context, notifyData.optString("trade_id"));
	}

	public static void notifyCp(Context context, QueryResponse response) {
		ResponseData rsp = response.getRsp_data();
		Bundle data = new Bundle();
		data.putString("trade_id", rsp.getTrade_id());
		data.putString("ext_info", rsp.getExt_info());
		data.putString("order_status", rsp.getOrder_status());
		payed(data);
	}

	private static void payed(Bundle data) {
		Logs.d(TAG, "notify cp, trade_id:" + data.getString("trade_id"));
		UCCallbackListenersSets.getPayListener().callback(SDKCallbackListener.CODE_PAY_SUCCESS, data);
	}
}
