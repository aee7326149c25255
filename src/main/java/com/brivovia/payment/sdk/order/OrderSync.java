/*
 * Reports a trade's notify status to the payment server through one signed request and returns
 * true only when the reply's status is ok. Request building and signing follow the same pattern as
 * order creation, with trade_id and the status name in req_data. Every outcome writes one Logs.a
 * entry keyed by oid. failInfo, which ends as ok, status text, no_network or an exception message,
 * becomes the reason under the sync.order.normal metric.
 */
package com.brivovia.payment.sdk.order;

import android.text.TextUtils;

import com.brivovia.payment.lib.crypto.Signer;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.http.HttpUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.SignUtil;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.SyncResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知状态同步接口
 * 
 */
public class OrderSync {

	private static final String TAG = "OrderSync";

	private static final String URL = "https://payment.shop.example/sdk/api.htm";

	private static final String SERVICE = "com.9game.notify.sync";

	public static boolean sync(String tradeID, NotifyStatus noti_status) {
		Logs.d(TAG, "开始通知状态同步接口[" + URL + "]....");
		long beginTime = System.currentTimeMillis();

		HttpUtil httpUtil = new HttpUtil();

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
			jsonReq.put("trade_id", tradeID);
			// A null noti_status throws here; the generic catch records its message and sync
			// returns false.
			jsonReq.put("notify_status", noti_status.getName());
			params.put("req_data", jsonReq.toString());

			String signSource = SignUtil.buildSignSource(params, null, true);
			Logs.d(TAG, "签名原始串:" + signSource);
			String sign = Signer.sign(signSource, GlobalState.signKey);
			Logs.d(TAG, "签名结果:" + sign);
			params.put("sign", sign);

			
			byte[] data = httpUtil.request(URL, params);

			SyncResponse response = null;
			if (data != null && data.length >= 0) {
				// The raw body is logged inside its own try so a logging error cannot stop the
				// parse; this log decodes with the platform charset, while parsing uses UTF-8.
				try {
					Logs.w(TAG, "Sync Result,oid=" + tradeID + "&rs=Resp&desc=Remote Server Resp:" + new String(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
				response = SyncResponse.parse(new String(data, "UTF-8"));
				Logs.d(TAG, "通知状态同步完毕." + (response == null ? null : response.getStatus()));
				if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("ok")) {
					Logs.a(TAG, "Sync Result", "oid=" + tradeID + "&rs=Succ&desc=Sync Success");
					failInfo = "ok";
				} else {
					// A null parse result gives response status:null.
					failInfo = "response status:" + (response == null ? null : response.getStatus());
				}
			} else {
				// A null body is handled without throwing, so it reaches the metric as no_network,
				// as a ClientProtocolException does.
				Logs.a(TAG, "Sync Result", "oid=" + tradeID + "&rs=Fail&desc=Fail For Network Error");
				failInfo = "no_network";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			failInfo = e.getMessage();
			Logs.a(TAG, "Sync Result", "oid=" + tradeID + "&rs=Fail&desc=Sync Fail For:Unsupport Encoding");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			failInfo = "no_network";
			Logs.a(TAG, "Sync Result", "oid=" + tradeID + "&rs=Fail&desc=Sync Fail For:Network Occur Error");
		} catch (JSONException e) {
			e.printStackTrace();
			failInfo = e.getMessage();
			Logs.a(TAG, "Sync Result", "oid=" + tradeID + "&rs=Fail&desc=Sync Fail For:Json Error");
		} catch (IllegalBlockSizeException e) {
			failInfo = e.getMessage();
			e.printStackTrace();
			Logs.a(TAG, "Sync Result", "oid=" + tradeID + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			// getMessage can be null, in which case markFail receives a null reason.
			failInfo = e.getMessage();
			Logs.a(TAG, "Sync Result", "oid=" + tradeID + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
		}

		long spend = System.currentTimeMillis() - beginTime;
		boolean syncSucc = false;
		// For example, a reply with status ok returns true, while status FAIL returns false with
		// the reason response status:FAIL.
		if (!TextUtils.isEmpty(failInfo) && failInfo.equals("ok")) {
			syncSucc = true;
			Logs.markSuccess("sync.order.normal", spend);
		} else {
			syncSucc = false;
			Logs.markFail("sync.order.normal", failInfo, spend);
		}
		return syncSucc;
	}

}
