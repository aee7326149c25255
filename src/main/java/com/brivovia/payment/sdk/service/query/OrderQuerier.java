package com.brivovia.payment.sdk.service.query;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.entity.ResponseData;
import com.brivovia.payment.sdk.order.OrderQuery;

/**
 * One order query on the calling thread.
 */
public class OrderQuerier {
	private static final String TAG = "OrderQuerier";

	/**
	 * A paid order goes to ok with its QueryResponse (ext_info taken from extInfo when the server
	 * sent none). Anything else goes to fail: a QueryResponse of an unpaid or failed order, or the
	 * failure text of OrderQuery.
	 */
	public static void query(Context context, String tradeId, String extInfo, ABSCallBack ok, ABSCallBack fail) {
		Object result = OrderQuery.query(tradeId);
		if (result instanceof QueryResponse) {
			ResponseData data = ((QueryResponse) result).getRsp_data();
			if (data != null && "paid".equalsIgnoreCase(data.getOrder_status())) {
				if (TextUtils.isEmpty(data.getExt_info())) {
					data.setExt_info(extInfo);
				}
				Logs.d(TAG, "order paid:" + tradeId);
				ok.call(result);
				return;
			}
		}
		fail.call(result);
	}
}
