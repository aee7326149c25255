/*
 * Answer to OrderNotifier's sync request; only its status decides whether the notify counts as a
 * success.
 */
package com.brivovia.payment.sdk.entity;

public class SyncResponse extends ServerResponse {
	public static SyncResponse parse(String json) {
		return parse(json, new SyncResponse());
	}
}
