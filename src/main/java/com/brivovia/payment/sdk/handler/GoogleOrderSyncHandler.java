/*
 * Reports stored orders to the server through OrderNotifier and marks each one synced when the
 * notify succeeds. It repeats every 10 seconds while OrderDatabase.getSyncOrders returns rows and
 * the service is alive. startSync prepares the database and calls
 * OrderQueryScheduler.scheduleGoogle before it starts the loop. The static running flag keeps the
 * loop to a single instance, as in the notify handler.
 */
package com.brivovia.payment.sdk.handler;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.payment.lib.util.TaskRunner;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.service.data.OrderDatabase;
import com.brivovia.payment.sdk.service.data.OrderRecord;
import com.brivovia.payment.sdk.service.query.OrderQueryScheduler;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.order.OrderNotifier;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoogleOrderSyncHandler {
	private static final String TAG = "GoogleOrderSyncHandler";
	private static int RETRY_INTERVAL_MS = 10 * 1000;
	private static boolean running = false;

	public static void startSync() {
		if (!IShareVarsOperater.isServiceDestroy() && !running) {
			running = true;
			// prepare runs on the calling thread before the task is queued, so the first
			// getSyncOrders read comes after it.
			OrderDatabase.prepare();
			OrderQueryScheduler.scheduleGoogle(IShareVarsOperater.getGlobalContext());
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					ArrayList<OrderRecord> orderList = OrderDatabase
							.getSyncOrders(IShareVarsOperater.getGlobalContext());
					while (orderList.size() > 0
							&& !IShareVarsOperater.isServiceDestroy()) {
						syncOrders(orderList);

						try {
							Thread.sleep(RETRY_INTERVAL_MS);
							orderList = OrderDatabase
									.getSyncOrders(IShareVarsOperater.getGlobalContext());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					running = false;
				}
			});

		}
	}

	/**
	 * With no network the whole batch is skipped without a log entry; the rows stay unsynced and
	 * are tried again after the next sleep.
	 */
	private static void syncOrders(ArrayList<OrderRecord> orderList) {
		try {
			if (NetworkUtil.isNetworkAvailable(IShareVarsOperater
					.getGlobalContext())) {
				for (int i = 0; i < orderList.size(); i++) {
					OrderRecord record = orderList.get(i);
					String tradeId = record.tradeId;
					Logs.d(TAG, "order in google:" + tradeId);
					try {
						JSONObject content = new JSONObject();
						// Concatenating with "" turns a null field into the string "null", so all
						// three keys are always present as strings.
						content.put("trade_id", "" + record.tradeId);
						content.put("gw_result", "" + record.gwResult);
						content.put("gw_order_id", "" + record.gwOrderId);
						// Only a true result marks the order synced; false leaves the row for the
						// next round. An exception is logged with code 6051, with an empty string
						// in place of a null message.
						if (OrderNotifier.notifyOrder(tradeId, content,
								NotifyStatus.SUCCESSFUL)) {
							OrderDatabase.markSynced(IShareVarsOperater
									.getGlobalContext(), tradeId);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Logs.e(TAG,
								"Can't Sync Google Order:"
										+ tradeId
										+ " To Server By "
										+ (ex.getMessage() == null ? ""
										: ex.getMessage()),
								6051);
					}
				}
			}
		} catch (Exception ex) {
			// Catches failures from the network check itself, which the inner catch does not
			// cover.
			ex.printStackTrace();
		}
	}
}
