/*
 * Stores, lists and re-marks rows of the pending_order table, using OrderDatabase's shared helpers
 * plus its own read query. save records an order with status "0", and getPendingOrders returns the
 * order id and ext_info of each row still at "0". updateStatus writes a new status, as the paid
 * query callback does with "1".
 */
package com.brivovia.payment.sdk.service.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivovia.payment.lib.logger.Logs;

import java.util.ArrayList;

/**
 * The pending orders in OrderDatabase.
 */
public class PendingOrderDao {
	private static final String TAG = "PendingOrderDao";

	/**
	 * Keeps an order already recorded, so one the round has marked "1" is not queried again.
	 */
	public static void save(Context context, String orderId, String extInfo) {
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("ext_info", extInfo);
		values.put("status", "0");
		// With CONFLICT_IGNORE, saving an order id a second time leaves the first row, its
		// ext_info and its status unchanged.
		OrderDatabase.insert(context, OrderDatabase.PENDING_TABLE, values, SQLiteDatabase.CONFLICT_IGNORE);
		Logs.d(TAG, "pending order saved:" + orderId);
	}

	public static ArrayList<PendingOrder> getPendingOrders(Context context) {
		ArrayList<PendingOrder> list = new ArrayList<PendingOrder>();
		OrderDatabase helper = new OrderDatabase(context);
		try {
			Cursor cursor = helper.getReadableDatabase().query(OrderDatabase.PENDING_TABLE,
					new String[] { "order_id", "ext_info" }, "status = ?", new String[] { "0" },
					null, null, null);
			while (cursor.moveToNext()) {
				PendingOrder order = new PendingOrder();
				order.orderId = cursor.getString(0);
				order.extInfo = cursor.getString(1);
				list.add(order);
			}
			cursor.close();
		} finally {
			helper.close();
		}
		return list;
	}

	public static void updateStatus(Context context, String orderId, String status) {
		OrderDatabase.update(context, OrderDatabase.PENDING_TABLE, "status", status, "order_id", orderId);
	}
}
