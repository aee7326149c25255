/*
 * Runs the last init step as a task handed to TaskRunner. It posts a signed product-list request
 * with the resolved country's id, parses the products under rsp_data and stores them in
 * GlobalState. It then sets initialized and reports CODE_INIT_SUCCESS to the init listener. Any
 * exception on the way, including a status other than ok, clears initialized and reports an
 * SDKError with code 4096 instead.
 */
package com.brivovia.payment.core.internal;

import android.os.Bundle;

import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.http.HttpUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.SignUtil;
import com.brivovia.payment.lib.util.TaskRunner;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The last step of init: fetches the app's product list for the country from the payment server,
 * then marks the SDK initialized and tells the init listener.
 */
public class PaymentBootstrap {
	private static final String TAG = "PaymentBootstrap";
	/**
	 * When the server system property is set, HttpUtil keeps only this URL's path and query.
	 */
	private static final String URL = "https://payment.shop.example/sdk/api.htm";
	private static final String SERVICE = "com.9game.product.list";

	public static void start() {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				// Read inside the task, so the report goes to whichever init listener is set when
				// the task runs.
				SDKCallbackListener listener = UCCallbackListenersSets.getInitListener();
				try {
					JSONObject req = new JSONObject();
					// GlobalState.country is null when the device country is not in the table. The
					// call then throws and init ends in the failure branch.
					req.put("country_id", GlobalState.country.getId());
					byte[] data = new HttpUtil().request(URL, SignUtil.signedParams(SERVICE, req));
					// HttpUtil returns null for an empty body. Building a String from null then
					// throws, so init fails.
					JSONObject resp = new JSONObject(new String(data, "UTF-8"));
					// The check ignores case, so "OK" also passes. A missing status gives "" and
					// fails.
					if (!"ok".equalsIgnoreCase(resp.optString("status"))) {
						throw new Exception("response status=" + resp.optString("status"));
					}
					JSONArray items = resp.getJSONObject("rsp_data").getJSONArray("products");
					List<Product> products = new ArrayList<Product>();
					for (int i = 0; i < items.length(); i++) {
						JSONObject p = items.getJSONObject(i);
						products.add(new Product(p.getString("prd_id"), p.getString("prd_name"),
								p.getString("price"), p.getString("currency_id"), p.getInt("prd_type"),
								p.optString("rate")));
					}
					// The list is complete before it is published, and initialized is set only
					// after it.
					GlobalState.productList = products;
					GlobalState.initialized = true;
					Logs.d(TAG, "init done with " + products.size() + " products");
					if (listener != null) {
						listener.callback(SDKCallbackListener.CODE_INIT_SUCCESS, new Bundle());
					}
				} catch (Exception e) {
					GlobalState.initialized = false;
					// 6014 is the log line's code, separate from the 4096 that the listener
					// receives.
					Logs.e(TAG, "init fail: " + e, 6014);
					if (listener != null) {
						listener.onErrorResponse(new SDKError("init failed: " + e.getMessage(), 4096));
					}
				}
			}
		});
	}
}
