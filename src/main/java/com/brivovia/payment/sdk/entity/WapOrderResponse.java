/*
 * Typed answer for a WAP order; parse returns null when the text is not a JSON object.
 */
package com.brivovia.payment.sdk.entity;

public class WapOrderResponse extends ServerResponse {
	public static WapOrderResponse parse(String json) {
		return parse(json, new WapOrderResponse());
	}
}
