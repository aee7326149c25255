/*
 * Sends one signed notify request for a trade to the payment server and reports whether the server
 * answered ok. The request JSON carries trade_id, the status's wire name and the gateway content.
 * The reply bytes are decoded as UTF-8 and parsed as a SyncResponse. The outcome is logged as
 * either a success or a failure reason, together with the elapsed time.
 */
package com.brivovia.payment.sdk.order;

import com.brivovia.payment.lib.http.HttpUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.SignUtil;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.SyncResponse;

import org.json.JSONObject;

/**
 * Notifies the server of an order paid outside it (Google Play), with the gateway's result as
 * content.
 */
public class OrderNotifier {

	private static final String TAG = "OrderNotifier";

	private static final String URL = "https://payment.shop.example/sdk/api.htm";

	private static final String SERVICE = "com.9game.notify.sync";

	/**
	 * One signed notify sync. True only when the server answers status "ok"; any other answer or
	 * failure gives false.
	 */
	public static boolean notifyOrder(String tradeId, JSONObject content, NotifyStatus status) {
		Logs.d(TAG, "开始通知订单[" + URL + "]....");
		long beginTime = System.currentTimeMillis();

		// The value "ok" means success; anything else is the failure reason that gets logged, such
		// as "no_response", "response status:fail" or an exception's class name and message.
		String failInfo;
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("trade_id", tradeId);
			jsonReq.put("notify_status", status.getName());
			jsonReq.put("content", content);

			byte[] data = new HttpUtil().request(URL, SignUtil.signedParams(SERVICE, jsonReq));
			// A null byte array from the request counts as no response, the same as reply text
			// that is not a JSON object.
			SyncResponse response = data == null ? null : SyncResponse.parse(new String(data, "UTF-8"));
			if (response == null) {
				failInfo = "no_response";
			} else if ("ok".equalsIgnoreCase(response.getStatus())) {
				failInfo = "ok";
			} else {
				failInfo = "response status:" + response.getStatus();
			}
		} catch (Exception e) {
			e.printStackTrace();
			failInfo = e.getClass().getSimpleName() + ":" + e.getMessage();
		}

		long spend = System.currentTimeMillis() - beginTime;
		if ("ok".equals(failInfo)) {
			Logs.a(TAG, "Notify Result", "oid=" + tradeId + "&rs=Succ");
			Logs.markSuccess("notify.order.google", spend);
			return true;
		}
		Logs.a(TAG, "Notify Result", "oid=" + tradeId + "&rs=Fail&desc=" + failInfo);
		Logs.markFail("notify.order.google", failInfo, spend);
		return false;
	}
}
