package com.brivovia.payment.sdk.service.data;

/**
 * An order whose result was not known when the pay pages closed. Its row's status "0" waits for
 * the 30-minute round; "1" is paid and told to the game.
 */
public class PendingOrder {
	public String orderId;
	public String extInfo;
}
