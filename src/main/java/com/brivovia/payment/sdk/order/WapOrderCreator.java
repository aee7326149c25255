/*
 * Creates a WAP payment order. It builds a parameter map holding the service name, version, app id
 * and secure mode, plus a req_data JSON string of order, app and device fields taken from the
 * arguments and GlobalState. The map is signed with Signer using GlobalState.signKey, posted with
 * HttpUtil, and the reply is parsed into a WapOrderResponse. createOrder sends at most two
 * requests, the second one only when the first returns null. Each attempt records a success or
 * failure mark along with its elapsed time.
 */
package com.brivovia.payment.sdk.order;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.Signer;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.http.HttpUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.SignUtil;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.WapOrderResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class WapOrderCreator {
	private static final String SERVICE_NAME = "com.9game.wap.order.create";
	private static final String API_URL = "https://pay.example/sdk/api.htm";
	private static final String TAG = "WapOrderCreate";

	/**
	 * Creates a WAP order, retrying once when the first request yields no
	 * response.
	 */
	public static WapOrderResponse createOrder(PaymentType paymentType,
			String productName, String productId, ProductType productType,
			String orderTotalAmt, String rate, String orderId,
			String notifyUrl, String backUrl, String currencyId,
			String extendInfo) {

		// A response with a status other than ok is non-null and is returned without a retry; only
		// null, from a network failure, an exception or a null parse, leads to the second attempt.
		WapOrderResponse orderResponse = requestWapOrder(paymentType,
				productName, productId, productType, orderTotalAmt, rate,
				orderId, notifyUrl, backUrl, currencyId, extendInfo);

		if (orderResponse != null) {
			return orderResponse;
		} else {
			return requestWapOrder(paymentType, productName, productId,
					productType, orderTotalAmt, rate, orderId, notifyUrl,
					backUrl, currencyId, extendInfo);
		}
	}

	/**
	 * Returns the parsed response whatever its status; null comes back only when parse gives null
	 * or an exception is thrown before parsing.
	 */
	private static WapOrderResponse requestWapOrder(PaymentType paymentType,
			String productName, String productId, ProductType productType,
			String orderTotalAmt, String rate, String orderId,
			String notifyUrl, String backUrl, String currencyId,
			String extendInfo) {

		Logs.d(TAG, "开始调用标准WAP支付订单接口[" + API_URL + "]....");
		long startTime = System.currentTimeMillis();
		HttpUtil httpClient = new HttpUtil();
		String executResult = null;
		WapOrderResponse orderResponse = null;

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", SERVICE_NAME);
			params.put("version", "1.0");
			params.put("app_id", GlobalState.appId);
			params.put("secure_mode", SignUtil.SECURE_MODE);

			JSONObject content = new JSONObject();
			content.put("pay_type", paymentType.getName());
			content.put("operator", GlobalState.operator);
			// Optional fields are added only when non-empty, so null and "" both leave the key
			// out. The other fields are put without any check.
			if (!TextUtils.isEmpty(orderId)) {
				content.put("order_id", orderId);
			}
			content.put("prd_id", productId);
			content.put("prd_type", productType.getName());
			content.put("prd_name", productName);
			content.put("order_amt", orderTotalAmt);
			if (!TextUtils.isEmpty(rate)) {
				content.put("rate", rate);// 增加充值汇率参数
			}
			content.put("sdk_ver", GlobalState.sdkVersion);
			content.put("app_ver", GlobalState.appVersion);
			content.put("country_id", GlobalState.country.getId());
			content.put("currency_id", currencyId);
			content.put("channel_id", GlobalState.channelId);

			if (!TextUtils.isEmpty(notifyUrl)) {
				content.put("notify_url", notifyUrl);
			}
			if (!TextUtils.isEmpty(backUrl)) {
				content.put("back_url", backUrl);
			}
			if (!TextUtils.isEmpty(extendInfo)) {
				content.put("attach_info", extendInfo);
			}
			// 手机号
			if (!TextUtils.isEmpty(GlobalState.phone)) {
				content.put("phone", GlobalState.phone);
			}

			// imsi
			if (!TextUtils.isEmpty(GlobalState.imsi)) {
				content.put("imsi", GlobalState.imsi);
			}

			// imei
			if (!TextUtils.isEmpty(GlobalState.imei)) {
				content.put("imei", GlobalState.imei);
			}

			// mac地址
			if (!TextUtils.isEmpty(GlobalState.mac)) {
				content.put("mac", GlobalState.mac);
			}

			// 机型
			content.put("model", GlobalState.model);
			content.put("os", GlobalState.os);
			content.put("os_ver", GlobalState.osVersion);
			content.put("apn_type", GlobalState.apnType);
			// req_data is stored as a JSON string inside params, so the order content is part of
			// what gets signed.
			params.put("req_data", content.toString());
			// 加上签名
			String signSource = SignUtil.buildSignSource(params, null, true);
			Logs.d(TAG, "签名原始串:" + signSource);
			String signString = Signer.sign(signSource,
					GlobalState.signKey);
			Logs.d(TAG, "签名结果:" + signString);
			params.put("sign", signString);

			byte[] result = httpClient
					.request(API_URL, params);
			// length >= 0 holds for any array, so any non-null body, even an empty one, goes to
			// parse; only null counts as a network error.
			if (result != null && result.length >= 0) {
				orderResponse = WapOrderResponse.parse(new String(result, "UTF-8"));
			} else {
				executResult = "no_network";
				// The generic catch below handles this and keeps "no_network", because
				// executResult is already set.
				throw new Exception("Network Error");
			}
			if (orderResponse != null && orderResponse.getStatus() != null) {
				// The match ignores case, so a status of "OK" also counts as success.
				if (orderResponse.getStatus().equalsIgnoreCase("ok")) {
					Logs.d(TAG, "标准WAP支付下单完毕->"
							+ orderResponse.getRsp_data().getTrade_id());
					executResult = "ok";
				} else {
					executResult = "response status="
							+ orderResponse.getStatus();
					Logs.e(TAG, "Payment Wall Order Fail For:" + executResult,
							6022);
				}
			} else {
				executResult = "response status=null";
				Logs.e(TAG, "Payment Wall Order Fail For:response=null",
						6022);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			executResult = e.getMessage();
			Logs.e(TAG, "Payment Wall Order Fail For:Unsupport Encoding",
					6022);
		} catch (JSONException e) {
			e.printStackTrace();
			executResult = e.getMessage();
			Logs.e(TAG, "Payment Wall Order Fail For:Json Error",
					6022);
		} catch (IllegalBlockSizeException e) {
			executResult = e.getMessage();
			e.printStackTrace();
			Logs.e(TAG, "Payment Wall Order Fail For:" + e.getMessage(),
					6022);
		} catch (Exception e) {
			// a result recorded before the failure is kept
			if (executResult == null) {
				executResult = "";
			}
			e.printStackTrace();
		}

		// The elapsed time covers signing, the HTTP request and parsing.
		long elapseTime = System.currentTimeMillis() - startTime;
		// Only the exact string "ok" is a success; anything else, including a null exception
		// message, goes to markFail.
		if ((!TextUtils.isEmpty(executResult)) && executResult.equals("ok")) {
			Logs.markSuccess("wap.makeorder", elapseTime);
		} else {
			Logs.markFail("wap.makeorder", executResult, elapseTime);
		}

		return orderResponse;
	}
}
