/*
 * Asks the payment server for the state of one trade by trade_id with a single signed request. The
 * parameter layout and signing are the same as for order creation, with only trade_id in req_data.
 * Two strings track the outcome: resp ends as ok, status text, no_network or an exception message
 * and feeds the query.order metric, while failInfo holds the fuller text that is logged and
 * returned on failure.
 */
package com.brivovia.payment.sdk.order;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.Signer;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.http.HttpUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.SignUtil;
import com.brivovia.payment.sdk.entity.QueryResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询接口
 */
public class OrderQuery {

	private static final String TAG = "OrderQuery";
	private static final String URL = "https://payment.shop.example/sdk/api.htm";

	private static final String SERVICE = "com.9game.order.query";

	/**
	 * @return 成功时为 QueryResponse, 失败时为失败信息字符串
	 */
	public static Object query(String tradeID) {
		// Callers must check the result with instanceof. On failure they get failInfo: the status
		// text, or for a caught error the response text appended, not the shorter metric reason.
		Logs.d(TAG, "开始调用查询接口[" + URL + "]....");
		long beginTime = System.currentTimeMillis();

		HttpUtil httpUtil = new HttpUtil();
		String resp = "";
		QueryResponse response = null;

		String failInfo;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("service", SERVICE);
			params.put("version", "1.0");
			params.put("app_id", GlobalState.appId);
			params.put("secure_mode", SignUtil.SECURE_MODE);

			JSONObject jsonReq = new JSONObject();
			jsonReq.put("trade_id", tradeID);
			params.put("req_data", jsonReq.toString());

			String signSource = SignUtil.buildSignSource(params, null, true);
			Logs.d(TAG, "签名原始串:" + signSource);
			String sign = Signer.sign(signSource, GlobalState.signKey);
			Logs.d(TAG, "签名结果:" + sign);
			params.put("sign", sign);
			
			byte[] data = httpUtil.request(URL, params);

			// Unlike order creation, an empty body counts as a network failure: the thrown
			// Exception yields failInfo Network Error,Resp: and the metric reason Network Error,
			// and the error is logged.
			if (data != null && data.length > 0) {
				resp = new String(data, "UTF-8");
				response = QueryResponse.parse(resp);
				if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("ok")) {
					resp = "ok";
				} else {
					// A body that parses to null gives response status=null.
					resp = "response status=" + (response == null ? null : response.getStatus());
				}
			} else {
				throw new Exception("Network Error");
			}
			// A non-ok status also reaches this line, so the caller then receives the status text.
			failInfo = resp;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// resp holds the raw body only if the failure came after decoding; otherwise it is
			// still empty.
			failInfo = "Unsupport Encoding,Resp:" + resp;
			resp = e.getMessage();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			failInfo = "ClientProtocolException:" + e.getMessage();
			// Setting resp to no_network is what suppresses the error log below for this case.
			resp = "no_network";
		} catch (JSONException e) {
			e.printStackTrace();
			failInfo = "Json Error,Resp:" + resp;
			resp = e.getMessage();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			failInfo = "IllegalBlockSizeException,Resp:" + resp;
			resp = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			failInfo = e.getMessage() + ",Resp:" + resp;
			resp = e.getMessage();
		}

		long spend = System.currentTimeMillis() - beginTime;
		if (!TextUtils.isEmpty(resp) && resp.equals("ok")) {
			Logs.markSuccess("query.order", spend);
			// response is non-null here because resp becomes ok only after a parsed response with
			// status ok.
			return response;
		} else {
			Logs.markFail("query.order", resp, spend);
			if (!"no_network".equalsIgnoreCase(resp))
				Logs.e(TAG, "Fail For:" + failInfo, 6030);
			return failInfo;
		}
	}

}
