package com.brivovia.payment.sdk.handler;

/**
 * Queries the orders of the query store for the page that owns it.
 */
public interface PaymentObserver {
	void needQuery();
}
