package com.brivovia.payment.sdk.service.data;

/**
 * A Google Play order paid on the device, kept until the server has it and the game is told.
 */
public class OrderRecord {
	public String tradeId;
	public String gwResult;
	public String gwOrderId;
	/** JSON text handed to the game: trade_id, ext_info and order_status. */
	public String notifyData;
}
