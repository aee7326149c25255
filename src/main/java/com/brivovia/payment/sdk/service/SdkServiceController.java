package com.brivovia.payment.sdk.service;

import android.content.Context;
import android.os.Handler;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.handler.OrderQueryHandler;

/**
 * Runs the 30-minute round over the pending orders. The handler binds to the calling thread's
 * Looper, so start must be called on a thread that has one.
 */
public class SdkServiceController {
	private static final String TAG = "SdkServiceController";
	private Handler queryHandler;

	/**
	 * A new handler replaces the rounds of an earlier start; its first round runs at once.
	 */
	public void start(Context context) {
		stop(context);
		queryHandler = OrderQueryHandler.createQueryHandler(context);
		queryHandler.sendEmptyMessage(0);
		Logs.d(TAG, "order query rounds started");
	}

	public void stop(Context context) {
		if (queryHandler != null) {
			queryHandler.removeMessages(0);
			queryHandler = null;
			Logs.d(TAG, "order query rounds stopped");
		}
	}
}
