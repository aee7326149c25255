package com.brivovia.payment.sdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.lib.util.TaskRunner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the request data, context, trade id and params. Every message it receives starts one
 * background query.
 */
class QueryObserver$1 extends Handler {

	QueryObserver$1(final QueryObserver this$0, final JSONObject val$requestData, final Context val$context, final String val$tradeId, final HashMap val$params) {
		this.this$0 = this$0;
		this.requestData = val$requestData;
		this.context = val$context;
		this.tradeId = val$tradeId;
		this.params = val$params;
	}

	@Override
	public void handleMessage(Message msg) {
		final Message m = new Message();
		// The new message carries a count one higher than the received message. It is not sent
		// here; it is handed to the runnable.
		m.what = msg.what + 1;
		TaskRunner.execute(new QueryObserver$1$1(this, m, this));
	}

	final Context context;

	final JSONObject requestData;

	final String tradeId;

	final HashMap params;

	final QueryObserver this$0;
}
