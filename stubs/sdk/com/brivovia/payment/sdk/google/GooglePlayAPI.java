/*
 * Stand-in for Google Play billing, which is not rebuilt here. It answers "unavailable" and
 * "unpaid" unless a test's own call says otherwise; a paid purchase gets a Google order id and
 * purchase data made from what it was asked to buy.
 */
package com.brivovia.payment.sdk.google;

import android.app.Activity;

import com.brivovia.payment.imp.ABSCallBack;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayAPI {
	private static final GooglePlayAPI instance = new GooglePlayAPI();
	private static boolean available = false;
	private static boolean paying = false;

	public static GooglePlayAPI getInstance() {
		return instance;
	}

	/** For tests only: whether billing is there. */
	public static void setAvailable(boolean value) {
		available = value;
	}

	/** For tests only: whether a purchase gets paid. */
	public static void setPaying(boolean value) {
		paying = value;
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * Buys the product for the trade. The callback gets (true, Google order id, purchase data)
	 * when paid, (false) otherwise.
	 */
	public void purchase(Activity activity, String productId, String tradeId, ABSCallBack callback) {
		if (!available || !paying) {
			callback.call(false);
			return;
		}
		try {
			String orderId = "GPA." + UUID.randomUUID();
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", orderId);
			purchase.put("packageName", activity.getPackageName());
			purchase.put("productId", productId);
			purchase.put("developerPayload", tradeId);
			purchase.put("purchaseState", 0);
			callback.call(true, orderId, purchase.toString());
		} catch (JSONException e) {
			callback.call(false);
		}
	}
}
