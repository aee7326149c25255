/*
 * Sends stored order notifications to CpNotifier on a background task. It repeats every 10 seconds
 * for as long as OrderDatabase.getNotifyOrders returns rows and the service is not destroyed. The
 * static running flag stops a second loop from starting while one is active.
 */
package com.brivovia.payment.sdk.handler;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.TaskRunner;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.service.data.OrderDatabase;
import com.brivovia.payment.sdk.service.data.OrderRecord;
import com.brivovia.payment.sdk.service.notify.CpNotifier;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoogleOrderNotifyHandler {
	private static String TAG = "GoogleOrderNotifyHandler";
	private static int RETRY_INTERVAL_MS = 10000;
	/**
	 * Set before the task is queued and cleared only when the loop exits; calls made in between
	 * return at once.
	 */
	private static boolean running = false;

	public static void startNotifyLoop() {
		if (!IShareVarsOperater.isServiceDestroy() && !running) {
			running = true;
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					ArrayList<OrderRecord> orderList = OrderDatabase
							.getNotifyOrders(GlobalState.appContext);
					while (orderList.size() > 0
							&& !IShareVarsOperater.isServiceDestroy()) {
						for (int i = 0; i < orderList.size(); i++) {
							OrderRecord record = orderList.get(i);
							try {
								// Each record's notifyData is parsed as JSON. A parse or notify
								// failure is logged with code 6050 and the loop moves on to the
								// next record, whose row is read again in the next round if
								// getNotifyOrders still returns it.
								JSONObject notifyObj = new JSONObject(
										record.notifyData);
								CpNotifier.notifyCp(GlobalState.appContext, notifyObj);
							} catch (Exception ex) {
								Logs.e(TAG,
										"Order:"
												+ record.tradeId
												+ " Notify Google Order To CP Fail Cause By:"
												+ ex.getMessage(),
										6050);
							}
						}

						try {
							// If the sleep is interrupted, the message is printed and the loop
							// runs again with the old list, because the re-read is skipped.
							Thread.sleep(RETRY_INTERVAL_MS);
							orderList = OrderDatabase.getNotifyOrders(GlobalState.appContext);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					running = false;
				}
			});

		}
	}
}
