/*
 * Payment methods, each with its lower-case text name returned by getName.
 */
package com.brivovia.payment.sdk.entity;

public enum PaymentType {
	SMS("sms"), WAP("wap"), GOOGLEPLAY("googleplay"), NINEGAMETEST("ninegametest");

	private final String name;

	PaymentType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
