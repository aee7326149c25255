/*
 * Builds a Handler for a message with what 0. Each such message runs a background pass that
 * queries every pending order from PendingOrderDao through OrderQuerier, then reposts itself 30
 * minutes later, so one message keeps the cycle going until the service is destroyed. The success
 * callback sets the stored status to "1", puts the stored extInfo into the response, tracks the
 * result and passes the response to CpNotifier. The failure callback only tracks the outcome.
 */
package com.brivovia.payment.sdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.TaskRunner;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.service.data.PendingOrder;
import com.brivovia.payment.sdk.service.data.PendingOrderDao;
import com.brivovia.payment.sdk.service.query.OrderQuerier;
import com.brivovia.payment.sdk.service.query.OrderQueryScheduler;
import com.brivovia.payment.sdk.service.notify.CpNotifier;
import com.brivovia.payment.sdk.entity.QueryResponse;

import java.util.ArrayList;

public class OrderQueryHandler {
	private static String TAG = "OrderQueryHandler";
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes between passes.
	 */
	private static int QUERY_INTERVAL_MS = 1000 * 60 * 30;

	/**
	 * The returned handler does nothing until someone sends it a message with what 0.
	 */
	public static Handler createQueryHandler(Context context) {
		OrderQueryScheduler.schedule(context);
		Handler orderQueryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Once the service is destroyed, queued what-0 messages are removed and
					// nothing is reposted, which ends the cycle.
					if (IShareVarsOperater.isServiceDestroy()) {
						removeMessages(msg.what);
					} else {
						TaskRunner.execute(new Runnable() {
							@Override
							public void run() {
								Logs.d(TAG, "service handeler" + msg.what);
								try {
									ArrayList<PendingOrder> orders = PendingOrderDao
											.getPendingOrders(IShareVarsOperater
													.getGlobalContext());
									if (orders.size() > 0) {
										int size = orders.size();
										for (int i = 0; i < size; i++) {
											final PendingOrder order = orders.get(i);
											final String orderId = order.orderId;

											Logs.d(TAG, "order in 30 minutes:"
													+ orderId);
											OrderQuerier.query(IShareVarsOperater
													.getGlobalContext(),
													orderId, order.extInfo, new ABSCallBack() {

														@Override
														public void call(Object... args) {
															final QueryResponse info = (QueryResponse) args[0];
															// The status is written before CpNotifier is called,
															// so a failure later in this callback still leaves
															// the order marked "1".
															PendingOrderDao.updateStatus(
																	IShareVarsOperater
																			.getGlobalContext(),
																	orderId, "1");
															// The response's ext_info is replaced with the
															// stored extInfo before CpNotifier sees it.
															info
																	.getRsp_data()
																	.setExt_info(
																			order.extInfo);
															// A tracking failure is caught so that
															// CpNotifier.notifyCp still runs.
															try {
																Logs.track(TAG,
																		"Order Query",
																		"oid="
																				+ orderId
																				+ "&qt=x&rs=Succ&desc=From 30m History");
															} catch (Exception e) {
																e
																		.printStackTrace();
															}
															CpNotifier.notifyCp(
																	IShareVarsOperater
																			.getGlobalContext(),
																	info);
														}
													}, new ABSCallBack() {
														@Override
														public void call(Object... args) {
															// A first argument that is not a QueryResponse is
															// tracked as Fail with its toString. A QueryResponse
															// is tracked as an order status error, showing its
															// order status or "Unknown" when rsp_data is null.
															if (args.length > 0
																	&& !(args[0] instanceof QueryResponse)) {
																Logs
																		.track(
																				TAG,
																				"Order Query",
																				"oid="
																						+ orderId
																						+ "&qt=x&rs=Fail&desc="
																						+ args[0]
																								.toString());
															} else {
																final QueryResponse response = (QueryResponse) args[0];
																Logs
																		.track(
																				TAG,
																				"Order Query",
																				"oid="
																						+ orderId
																						+ "&qt=x&rs=Succ&desc=Order Status Error[Order Status:"
																						+ (response
																								.getRsp_data() != null ? response
																								.getRsp_data()
																								.getOrder_status()
																								: "Unknown")
																						+ "]");
															}
														}
													});
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								// The repost comes after the catch, so a pass that threw while
								// reading or querying still schedules the next pass.
								sendEmptyMessageDelayed(0, QUERY_INTERVAL_MS);
							}
						});
					}
				}
			}
		};
		return orderQueryHandler;
	}

}
