package com.brivovia.payment.sdk.handler;

/**
 * A page that hears query results: call(code, tradeId) with the page id to open next.
 */
public interface PaymentSubject {
	void RegisterSubObserver(PaymentObserver o);

	void RemoveSubObserver(PaymentObserver o);

	void call(Object... objects);

	void needQuery();
}
