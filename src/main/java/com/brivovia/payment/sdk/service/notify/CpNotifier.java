package com.brivovia.payment.sdk.service.notify;

import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.entity.ResponseData;
import com.brivovia.payment.sdk.order.OrderSync;
import com.brivovia.payment.sdk.service.data.OrderDatabase;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Tells the game that an order found paid in the background is paid: the pay listener, or the
 * listener set on CoreDispatcher when no Pay has set one since the game started.
 */
public class CpNotifier {
	private static final String TAG = "CpNotifier";
	/** The SMS and WAP orders the game has been told of, which the other query path may find too. */
	private static final Set<String> told = ConcurrentHashMap.newKeySet();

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

	/**
	 * An SMS or WAP order, told once; the server then hears that the game has been told.
	 */
	public static void notifyCp(Context context, QueryResponse response) {
		ResponseData rsp = response.getRsp_data();
		if (!told.add(rsp.getTrade_id())) {
			return;
		}
		Bundle data = new Bundle();
		data.putString("trade_id", rsp.getTrade_id());
		data.putString("ext_info", rsp.getExt_info());
		data.putString("order_status", rsp.getOrder_status());
		payed(data);
		OrderSync.sync(rsp.getTrade_id(), NotifyStatus.SUCCESSFUL);
	}

	private static void payed(Bundle data) {
		Logs.d(TAG, "notify cp, trade_id:" + data.getString("trade_id"));
		SDKCallbackListener listener = UCCallbackListenersSets.getPayListener();
		(listener != null ? listener : CoreDispatcher.getInstance().getCallbackListener())
				.callback(SDKCallbackListener.CODE_PAY_SUCCESS, data);
	}
}
