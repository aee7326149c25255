/*
 * Keeps two listeners in static fields, one for init results and one for payment results.
 * PaymentBootstrap reads the init listener when it reports success or failure. A null listener
 * gets no report.
 */
package com.brivovia.payment.commons;

import com.brivovia.payment.sdk.SDKCallbackListener;

/**
 * The listeners the game handed in with Init and with Pay.
 */
public class UCCallbackListenersSets {
	private static SDKCallbackListener initListener;
	private static SDKCallbackListener payListener;

	public static void setInitListener(SDKCallbackListener listener) {
		initListener = listener;
	}

	public static SDKCallbackListener getInitListener() {
		return initListener;
	}

	public static void setPayListener(SDKCallbackListener listener) {
		payListener = listener;
	}

	public static SDKCallbackListener getPayListener() {
		return payListener;
	}
}
