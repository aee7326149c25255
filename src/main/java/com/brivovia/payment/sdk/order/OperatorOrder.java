/*
 * Creates a carrier order on the payment server with a signed HTTP request, repeated once if the
 * first attempt yields nothing. create calls request, and calls it again only when the first
 * result is null; a parsed response with a non-ok status is returned as it is. request puts fixed
 * service fields and a JSON req_data, built from the arguments and GlobalState, into a parameter
 * map, signs that map with GlobalState.signKey, posts it and parses the body into an
 * OperatorOrderResponse. Each attempt records its duration as a success or failure under the
 * op.makeorder metric.
 */
package com.brivovia.payment.sdk.order;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.Signer;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.http.HttpUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.SignUtil;
import com.brivovia.payment.sdk.entity.OperatorOrderResponse;
import com.brivovia.payment.sdk.entity.ProductType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorOrder {

	private static final String TAG = "OperatorOrderCreate";
	private static final String URL = "https://payment.shop.example/sdk/api.htm";
	private static final String SERVICE = "com.9game.phone.order.create";

	/**
	 * 
	 * 调用运营商下单接口,两次机会
	 * 
	 * @param productName
	 *            商品名称
	 * @param productID
	 *            产品ID
	 * @param productType
	 *            商品类型
	 * @param orderAmt
	 *            订单金额
	 * @param rate
	 *            汇率
	 * @param partnerOrderID
	 *            合作商的订单号
	 * @param partnerNotifyUrl
	 *            合作商服务器接收订单状态通知的URL
	 * @param partnerBackUrl
	 *            合作商客户端返回URL
	 * @param currencyID
	 *            币种
	 * @param attachInfo
	 *            附加信息
	 * @return 下单结果数据
	 * 
	 * @see OperatorOrderResponse
	 */
	public static OperatorOrderResponse create(String productName,
			String productID, ProductType productType, String orderAmt,
			String rate, String partnerOrderID, String partnerNotifyUrl,
			String partnerBackUrl, String currencyID, String attachInfo) {
		// Each attempt builds and signs its request afresh, so the second call reads GlobalState
		// again.
		OperatorOrderResponse result = request(productName, productID,
				productType, orderAmt, rate, partnerOrderID, partnerNotifyUrl,
				partnerBackUrl, currencyID, attachInfo);
		if (result == null) {
			result = request(productName, productID, productType, orderAmt,
					rate, partnerOrderID, partnerNotifyUrl, partnerBackUrl,
					currencyID, attachInfo);
		}
		return result;
	}
	
	private static OperatorOrderResponse request(String productName,
			String productID, ProductType productType, String orderAmt,
			String rate, String partnerOrderID, String partnerNotifyUrl,
			String partnerBackUrl, String currencyID, String attachInfo) {
		Logs.d(TAG, "开始调用运营商下单接口[" + URL + "]....");
		OperatorOrderResponse response = null;
		long beginTime = System.currentTimeMillis();

		HttpUtil httpUtil = new HttpUtil();
		// failInfo becomes the failure reason passed to Logs.markFail; it is set to ok only after
		// a response whose status is ok.
		String failInfo = "";
		try {

			HashMap<String, String> params = new HashMap<String, String>();

			// 通用参数
			params.put("service", SERVICE);
			params.put("version", "1.0");
			params.put("app_id", GlobalState.appId);
			params.put("secure_mode", SignUtil.SECURE_MODE);

			// 业务参数
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("operator", GlobalState.operator);
			// Optional fields are left out of req_data when null or empty, so the server sees no
			// key rather than a blank value.
			if (!TextUtils.isEmpty(partnerOrderID))
				jsonReq.put("order_id", partnerOrderID);
			jsonReq.put("prd_id", productID);
			jsonReq.put("prd_type", productType.getName());
			jsonReq.put("prd_name", productName);
			jsonReq.put("order_amt", orderAmt);
			if (!TextUtils.isEmpty(rate))
				jsonReq.put("rate", rate);
			jsonReq.put("sdk_ver", GlobalState.sdkVersion);
			jsonReq.put("app_ver", GlobalState.appVersion);
			// A null GlobalState.country, or a null productType above, throws a
			// NullPointerException that the generic catch turns into a null return with an empty
			// failure reason.
			jsonReq.put("country_id", GlobalState.country.getId());
			jsonReq.put("currency_id", currencyID);
			jsonReq.put("channel_id", GlobalState.channelId);
			if (!TextUtils.isEmpty(partnerNotifyUrl))
				jsonReq.put("notify_url", partnerNotifyUrl);
			if (!TextUtils.isEmpty(partnerBackUrl))
				jsonReq.put("back_url", partnerBackUrl);
			if (!TextUtils.isEmpty(attachInfo))
				jsonReq.put("attach_info", attachInfo);
			if (!TextUtils.isEmpty(GlobalState.phone))
				jsonReq.put("phone", GlobalState.phone);
			if (!TextUtils.isEmpty(GlobalState.imsi))
				jsonReq.put("imsi", GlobalState.imsi);
			if (!TextUtils.isEmpty(GlobalState.imei))
				jsonReq.put("imei", GlobalState.imei);
			if (!TextUtils.isEmpty(GlobalState.mac))
				jsonReq.put("mac", GlobalState.mac);
			jsonReq.put("model", GlobalState.model);
			jsonReq.put("os", GlobalState.os);
			jsonReq.put("os_ver", GlobalState.osVersion);
			jsonReq.put("apn_type", GlobalState.apnType);
			// The business fields travel as one JSON string under req_data, so they are signed as
			// a single value alongside the four common parameters.
			params.put("req_data", jsonReq.toString());

			// The sign source is built before sign is added to params, so the signature covers
			// only the other fields; adding sign first would put it into its own input.
			String signSource = SignUtil.buildSignSource(params, null, true);
			Logs.d(TAG, "签名原始串:" + signSource);
			String sign = Signer.sign(signSource, GlobalState.signKey);
			Logs.d(TAG, "签名结果:" + sign);
			params.put("sign", sign);
			
			byte[] data = httpUtil.request(URL, params);

			if (data != null && data.length >= 0) {
				response = OperatorOrderResponse.parse(new String(data,
						"UTF-8"));
			} else {
				// A null body is recorded as no_network before throwing, and the generic catch
				// below keeps that reason because it does not overwrite failInfo.
				failInfo = "no_network";
				throw new Exception("Network Error");
			}

			// A parse result with a null status is still a non-null response, so create does not
			// retry it even though the metric records a failure.
			if (response == null || response.getStatus() == null) {
				failInfo = "Fortumo Order Fail For:Status No OK";
				Logs.e(TAG, "Payment Wall Order Fail For:response=null", 6021);
			} else if (response.getStatus().equalsIgnoreCase("ok")) {
				Logs.d(TAG, "运营商下单完毕->" + response.getRsp_data().getTrade_id());
				failInfo = "ok";
			} else {
				failInfo = "response status=" + response.getStatus();
				Logs.e(TAG, "Fortumo Order Fail For:" + failInfo, 6021);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			failInfo = e.getMessage();
			Logs.e(TAG, "Fortumo Order Fail For:Unsupport Encoding", 6021);

		} catch (JSONException e) {
			e.printStackTrace();
			failInfo = e.getMessage();
			Logs.e(TAG, "Fortumo Order Fail For:Json Error", 6021);

		} catch (IllegalBlockSizeException e) {
			Logs.e(TAG, "Fortumo Order Fail For:" + e.getMessage(), 6021);
			failInfo = e.getMessage();
			e.printStackTrace();

		} catch (Exception e) {
			// Any other exception leaves failInfo as it was: no_network after a null body,
			// otherwise empty, and that value is then the reported failure reason.
			e.printStackTrace();

		}

		long spend = System.currentTimeMillis() - beginTime;

		// Only the exact string ok counts as success; for example, a response status of FAIL gives
		// the reason response status=FAIL.
		if (!TextUtils.isEmpty(failInfo) && failInfo.equals("ok")) {
			Logs.markSuccess("op.makeorder", spend);
		} else {
			Logs.markFail("op.makeorder", failInfo, spend);
		}

		return response;

	}

}
