package com.brivovia.payment.lib.logger;

import android.util.Log;

/**
 * The SDK's log: every call goes to android.util.Log. Error lines carry the SDK's error code,
 * analytics lines (a, track, event) their event name, metric lines the elapsed time.
 */
public class Logs {
	private static final String TRACE_TAG = "PaymentTrace";
	private static final String METRIC_TAG = "PaymentMetric";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, int code) {
		Log.e(tag, "[" + code + "] " + msg);
	}

	public static void a(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void a(String tag, String event, String detail) {
		a(tag, event + ": " + detail);
	}

	public static void track(String tag, String event, String detail) {
		a(tag, event, detail);
	}

	public static void event(String tag, String event) {
		a(tag, event);
	}

	public static void event(String tag, String event, String detail) {
		a(tag, event, detail);
	}

	public static void trace(String msg) {
		Log.v(TRACE_TAG, String.valueOf(msg));
	}

	public static void markSuccess(String name, long spendMs) {
		Log.i(METRIC_TAG, name + " ok " + spendMs + "ms");
	}

	public static void markFail(String name, String reason, long spendMs) {
		Log.i(METRIC_TAG, name + " fail(" + reason + ") " + spendMs + "ms");
	}
}
