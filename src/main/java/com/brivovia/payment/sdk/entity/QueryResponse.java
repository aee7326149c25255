/*
 * Answer to an order query; the paid callback casts its first argument to this type.
 */
package com.brivovia.payment.sdk.entity;

public class QueryResponse extends ServerResponse {
	public static QueryResponse parse(String json) {
		return parse(json, new QueryResponse());
	}
}
