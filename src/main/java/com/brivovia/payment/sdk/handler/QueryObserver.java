package com.brivovia.payment.sdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.TaskRunner;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;
import com.brivovia.payment.sdk.service.notify.CpNotifier;
import com.brivovia.payment.sdk.service.query.OrderQuerier;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the query rounds (QueryRound) of the store's orders.
 */
public class QueryObserver implements PaymentObserver {
	private static final String TAG = "QueryObserver";

	/**
	 * Each order that is not queried yet gets its own round. The rounds' handlers live on the main
	 * looper, so a call from another thread is posted there.
	 */
	@Override
	public void needQuery() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(this::needQuery);
			return;
		}
		for (HashMap<String, JSONObject> query : PaymentQueryStore.queries) {
			String tradeId = query.keySet().iterator().next();
			JSONObject requestData = query.get(tradeId);
			try {
				if (!requestData.optBoolean("isQuery")) {
					requestData.put("isQuery", true);
					new QueryRound(this, requestData, GlobalState.appContext, tradeId, null).sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				Logs.e(TAG, "can't query " + tradeId + ": " + e.getMessage(), 6040);
			}
		}
	}

	/**
	 * Takes an order whose result is final out of the store.
	 */
	static void finish(String tradeId) {
		for (HashMap<String, JSONObject> query : PaymentQueryStore.queries) {
			if (query.containsKey(tradeId)) {
				PaymentQueryStore.queries.remove(query);
			}
		}
	}

	/**
	 * Holds the request data, context, trade id and params. Every message it receives starts one
	 * background query.
	 */
	static class QueryRound extends Handler {

		QueryRound(final QueryObserver observer, final JSONObject requestData, final Context context, final String tradeId, final HashMap params) {
			this.observer = observer;
			this.requestData = requestData;
			this.context = context;
			this.tradeId = tradeId;
			this.params = params;
		}

		@Override
		public void handleMessage(Message msg) {
			final Message m = new Message();
			// The new message carries a count one higher than the received message. It is not sent
			// here; it is handed to the runnable.
			m.what = msg.what + 1;
			TaskRunner.execute(new QueryTask(this, m, this));
		}

		final Context context;

		final JSONObject requestData;

		final String tradeId;

		final HashMap params;

		final QueryObserver observer;
	}

	/**
	 * Runs on a TaskRunner thread. It queries the trade with two callbacks that receive this runnable.
	 */
	static class QueryTask implements Runnable {

		QueryTask(final QueryRound round, final Message nextMessage,
				final Handler handler) {
			this.round = round;
			this.nextMessage = nextMessage;
			this.handler = handler;
		}

		@Override
		public void run() {
			// If "ext_info" is missing, getString throws and the query goes ahead with "".
			String extInfo = "";
			try {
				extInfo = this.round.requestData.getString("ext_info");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			OrderQuerier.query(this.round.context, this.round.tradeId, extInfo,
					new PaidCallback(this), new UnpaidCallback(this));
		}

		final Handler handler;

		final Message nextMessage;

		final QueryRound round;
	}

	/**
	 * The order is paid: its pending order, if the service made one, is marked told, the game hears of
	 * it and the owner page opens the success page (10007).
	 */
	static class PaidCallback extends ABSCallBack {

		PaidCallback(final QueryTask task) {
			this.task = task;
		}

		@Override
		public void call(Object... args) {
			final QueryRound round = this.task.round;
			QueryObserver.finish(round.tradeId);
			PendingOrderDao.updateStatus(round.context, round.tradeId, "1");
			CpNotifier.notifyCp(round.context, (QueryResponse) args[0]);
			this.task.handler.post(() -> {
				if (PaymentQueryStore.owner != null) {
					PaymentQueryStore.owner.call(10007, round.tradeId);
				}
			});
		}

		final QueryTask task;
	}

	/**
	 * The order is not paid. A failed order opens the fail page (10008) and stays in the store, where
	 * the fail page's save finds its ext_info; one still waiting is asked
	 * again after an interval, for up to MAX_ROUNDS rounds counted by Message.what, and after that is
	 * left in the store for the service's rounds.
	 */
	static class UnpaidCallback extends ABSCallBack {
		static final int MAX_ROUNDS = 10;
		static final int INTERVAL_MS = 3000;

		UnpaidCallback(final QueryTask task) {
			this.task = task;
		}

		@Override
		public void call(Object... args) {
			final QueryRound round = this.task.round;
			QueryResponse response = args.length > 0 && args[0] instanceof QueryResponse ? (QueryResponse) args[0] : null;
			if (response != null && response.getRsp_data() != null
					&& "failed".equalsIgnoreCase(response.getRsp_data().getOrder_status())) {
				this.task.handler.post(() -> {
					if (PaymentQueryStore.owner != null) {
						PaymentQueryStore.owner.call(10008, round.tradeId);
					}
				});
			} else if (this.task.nextMessage.what < MAX_ROUNDS) {
				this.task.handler.sendMessageDelayed(this.task.nextMessage, INTERVAL_MS);
			} else {
				Logs.d(TAG, "order " + round.tradeId + " still unpaid after " + MAX_ROUNDS + " rounds");
			}
		}

		final QueryTask task;
	}
}
