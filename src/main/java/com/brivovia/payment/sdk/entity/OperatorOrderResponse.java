/*
 * Typed answer whose parse returns null when the text is not a JSON object.
 */
package com.brivovia.payment.sdk.entity;

public class OperatorOrderResponse extends ServerResponse {
	public static OperatorOrderResponse parse(String json) {
		return parse(json, new OperatorOrderResponse());
	}
}
