package com.brivovia.payment.sdk.handler;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;
import com.brivovia.payment.sdk.service.notify.CpNotifier;

/**
 * The order is paid: its pending order, if the service made one, is marked told, the game hears of
 * it and the owner page opens the success page (10007).
 */
class QueryObserver$1$1$1 extends ABSCallBack {

	QueryObserver$1$1$1(final QueryObserver$1$1 this$2) {
		this.this$2 = this$2;
	}

	@Override
	public void call(Object... args) {
		final QueryObserver$1 round = this.this$2.this$1;
		QueryObserver.finish(round.tradeId);
		PendingOrderDao.updateStatus(round.context, round.tradeId, "1");
		CpNotifier.notifyCp(round.context, (QueryResponse) args[0]);
		this.this$2.val$handler.post(() -> {
			if (PaymentQueryStore.owner != null) {
				PaymentQueryStore.owner.call(10007, round.tradeId);
			}
		});
	}

	final QueryObserver$1$1 this$2;
}
