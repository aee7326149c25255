package com.brivovia.payment.lib.util;

import android.content.Context;

import com.brivovia.payment.lib.global.GlobalState;

/**
 * Resets the SDK for a new init: the application context is kept and the SDK is not initialized
 * until the payment server's product list has come.
 */
public class SdkInitializer {
	private static SdkInitializer instance;

	private final Context context;

	private SdkInitializer(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SdkInitializer getInstance(Context context) {
		if (instance == null) {
			instance = new SdkInitializer(context);
		}
		return instance;
	}

	public void initialize() {
		GlobalState.appContext = context;
		GlobalState.initialized = false;
		GlobalState.productList = null;
	}
}
