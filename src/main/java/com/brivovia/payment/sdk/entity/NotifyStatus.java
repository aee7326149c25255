/*
 * Statuses with the wire text that OrderNotifier sends as notify_status.
 */
package com.brivovia.payment.sdk.entity;

public enum NotifyStatus {
	SUCCESSFUL("successful");

	private final String name;

	NotifyStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
