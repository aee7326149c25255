/*
 * Immutable pair of a message and a numeric code, handed to the listener's onErrorResponse.
 */
package com.brivovia.payment.sdk;

public class SDKError {
	private final String message;
	private final int code;

	public SDKError(String message, int code) {
		this.message = message;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
}
