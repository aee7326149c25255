/*
 * Stand-in for the maker's APM (monitoring) SDK, which can't be had: only the members the payment
 * SDK uses, keeping what it is given.
 */
package com.brivovia.apmsdk.common;

public class CommonVars {
	/** The country code the APM reports carry. */
	public static String CTY;
}
