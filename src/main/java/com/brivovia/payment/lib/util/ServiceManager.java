package com.brivovia.payment.lib.util;

import android.content.Context;

import com.brivovia.payment.sdk.handler.GoogleOrderNotifyHandler;
import com.brivovia.payment.sdk.handler.GoogleOrderSyncHandler;

/**
 * Keeps the service's stopped flag and starts the Google order loops.
 */
public class ServiceManager {
	public static final String PREFS_NAME = "Service";
	public static final String KEY_STOPPED = "serviceStopped";

	/**
	 * Written at once (commit), so a loop that checks the flag next sees the new value.
	 */
	public static void setServiceStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_STOPPED, stopped).commit();
	}

	/**
	 * Each loop starts only when none of its kind is running and the service is not stopped.
	 */
	public static void startServices(Context context) {
		GoogleOrderSyncHandler.startSync();
		GoogleOrderNotifyHandler.startNotifyLoop();
	}
}
