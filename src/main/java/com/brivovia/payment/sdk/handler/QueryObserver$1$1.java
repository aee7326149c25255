package com.brivovia.payment.sdk.handler;

import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.sdk.service.query.OrderQuerier;

import org.json.JSONException;

/**
 * Runs on a TaskRunner thread. It queries the trade with two callbacks that receive this runnable.
 */
class QueryObserver$1$1 implements Runnable {

	QueryObserver$1$1(final QueryObserver$1 this$1, final Message val$m,
			final Handler val$handler) {
		this.this$1 = this$1;
		this.val$m = val$m;
		this.val$handler = val$handler;
	}

	@Override
	public void run() {
		// If "ext_info" is missing, getString throws and the query goes ahead with "".
		String extInfo = "";
		try {
			extInfo = this.this$1.requestData.getString("ext_info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OrderQuerier.query(this.this$1.context, this.this$1.tradeId, extInfo,
				new QueryObserver$1$1$1(this), new QueryObserver$1$1$2(this));
	}

	final Handler val$handler;

	final Message val$m;

	final QueryObserver$1 this$1;
}
