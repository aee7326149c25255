package com.brivovia.payment.lib.protocol;

import android.content.Context;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.util.ServiceManager;

/**
 * What the background rounds share: the application context and the service's stopped flag.
 */
public class IShareVarsOperater {

	public static boolean isServiceDestroy() {
		return getGlobalContext().getSharedPreferences(ServiceManager.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(ServiceManager.KEY_STOPPED, false);
	}

	public static Context getGlobalContext() {
		return GlobalState.appContext;
	}
}
