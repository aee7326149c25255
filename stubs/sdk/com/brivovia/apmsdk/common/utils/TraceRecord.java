/*
 * Stand-in for the maker's APM (monitoring) SDK, which can't be had: only the members the payment
 * SDK uses, keeping what it is given.
 */
package com.brivovia.apmsdk.common.utils;

public class TraceRecord {
	/** Whether traces are sent; the payment SDK turns it on with each Pay. */
	public static boolean SEND;
}
