package com.brivovia.payment.sdk.handler;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.entity.QueryResponse;

/**
 * The order is not paid. A failed order opens the fail page (10008) and stays in the store, where
 * the fail page's save finds its ext_info; one still waiting is asked
 * again after an interval, for up to MAX_ROUNDS rounds counted by Message.what, and after that is
 * left in the store for the service's rounds.
 */
class QueryObserver$1$1$2 extends ABSCallBack {
	private static final String TAG = "QueryObserver";
	static final int MAX_ROUNDS = 10;
	static final int INTERVAL_MS = 3000;

	QueryObserver$1$1$2(final QueryObserver$1$1 this$2) {
		this.this$2 = this$2;
	}

	@Override
	public void call(Object... args) {
		final QueryObserver$1 round = this.this$2.this$1;
		QueryResponse response = args.length > 0 && args[0] instanceof QueryResponse ? (QueryResponse) args[0] : null;
		if (response != null && response.getRsp_data() != null
				&& "failed".equalsIgnoreCase(response.getRsp_data().getOrder_status())) {
			this.this$2.val$handler.post(() -> {
				if (PaymentQueryStore.owner != null) {
					PaymentQueryStore.owner.call(10008, round.tradeId);
				}
			});
		} else if (this.this$2.val$m.what < MAX_ROUNDS) {
			this.this$2.val$handler.sendMessageDelayed(this.this$2.val$m, INTERVAL_MS);
		} else {
			Logs.d(TAG, "order " + round.tradeId + " still unpaid after " + MAX_ROUNDS + " rounds");
		}
	}

	final QueryObserver$1$1 this$2;
}
