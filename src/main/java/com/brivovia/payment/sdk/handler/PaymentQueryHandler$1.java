package com.brivovia.payment.sdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.lib.util.TaskRunner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Each message starts one background task with the request data, context, trade id and params
 * captured here.
 */
class PaymentQueryHandler$1 extends QueryObserver$1 {

	PaymentQueryHandler$1(final QueryObserver paymentQueryHandler,
			final JSONObject val$requestData, final Context val$context, final String val$tradeId,
			final HashMap val$params) {
		super(paymentQueryHandler, val$requestData, val$context, val$tradeId, val$params);
		this.paymentQueryHandler = paymentQueryHandler;
		this.requestData = val$requestData;
		this.context = val$context;
		this.tradeId = val$tradeId;
		this.params = val$params;
	}

	@Override
	public void handleMessage(Message msg) {
		final Message m = new Message();
		// The new message carries a count one higher than the received one. It goes to the task
		// along with this handler.
		m.what = msg.what + 1;
		TaskRunner.execute(new QueryObserver$1$1(this, m, this));
	}

	final QueryObserver paymentQueryHandler;

	final Context context;

	final HashMap params;

	final JSONObject requestData;

	final String tradeId;
}
