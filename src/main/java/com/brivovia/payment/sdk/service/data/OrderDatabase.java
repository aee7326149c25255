/*
 * Keeps two SQLite tables in one file: google_order rows keyed by trade id, each with synced and
 * notified flags, and pending_order rows keyed by order id with a text status. Google rows are
 * written with both flags at 0. markSynced and markNotified set one flag to 1, and getSyncOrders
 * and getNotifyOrders return only rows whose own flag is still 0, so each loop keeps seeing an
 * order until it has done its own step. PendingOrderDao uses the same insert and update helpers
 * for the pending table.
 */
package com.brivovia.payment.sdk.service.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;

import java.util.ArrayList;

/**
 * The SDK's one database: Google orders still to sync or notify, and the pending orders of the
 * 30-minute round. Every call opens it and closes it again.
 */
public class OrderDatabase extends SQLiteOpenHelper {
	private static final String TAG = "OrderDatabase";
	private static final String DB_NAME = "brivovia_orders.db";
	static final String GOOGLE_TABLE = "google_order";
	static final String PENDING_TABLE = "pending_order";

	OrderDatabase(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + GOOGLE_TABLE + " (trade_id TEXT PRIMARY KEY, gw_result TEXT,"
				+ " gw_order_id TEXT, notify_data TEXT, synced INTEGER, notified INTEGER)");
		db.execSQL("CREATE TABLE " + PENDING_TABLE + " (order_id TEXT PRIMARY KEY, ext_info TEXT, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no rows, so any order not yet synced, notified or queried is lost when
		// the version rises.
		db.execSQL("DROP TABLE IF EXISTS " + GOOGLE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + PENDING_TABLE);
		onCreate(db);
	}

	/**
	 * Opens the database once so its tables exist before the loops read them.
	 */
	public static void prepare() {
		// GlobalState.appContext must already be set, as SdkInitializer.initialize does;
		// getWritableDatabase runs onCreate the first time the file is opened.
		new OrderDatabase(GlobalState.appContext).getWritableDatabase().close();
	}

	public static void save(Context context, OrderRecord record) {
		ContentValues values = new ContentValues();
		values.put("trade_id", record.tradeId);
		values.put("gw_result", record.gwResult);
		values.put("gw_order_id", record.gwOrderId);
		values.put("notify_data", record.notifyData);
		values.put("synced", 0);
		values.put("notified", 0);
		// With CONFLICT_REPLACE, saving a trade id again overwrites its row and resets both flags
		// to 0, so both loops handle that order again.
		insert(context, GOOGLE_TABLE, values, SQLiteDatabase.CONFLICT_REPLACE);
		Logs.d(TAG, "google order saved:" + record.tradeId);
	}

	public static ArrayList<OrderRecord> getSyncOrders(Context context) {
		return getOrders(context, "synced");
	}

	public static ArrayList<OrderRecord> getNotifyOrders(Context context) {
		return getOrders(context, "notified");
	}

	public static void markSynced(Context context, String tradeId) {
		// An update for a trade id that has no row changes nothing.
		update(context, GOOGLE_TABLE, "synced", "1", "trade_id", tradeId);
	}

	public static void markNotified(Context context, String tradeId) {
		update(context, GOOGLE_TABLE, "notified", "1", "trade_id", tradeId);
	}

	/** The Google orders whose flag column is still 0. */
	private static ArrayList<OrderRecord> getOrders(Context context, String flag) {
		ArrayList<OrderRecord> list = new ArrayList<OrderRecord>();
		OrderDatabase helper = new OrderDatabase(context);
		try {
			Cursor cursor = helper.getReadableDatabase().query(GOOGLE_TABLE,
					new String[] { "trade_id", "gw_result", "gw_order_id", "notify_data" },
					flag + " = ?", new String[] { "0" }, null, null, null);
			while (cursor.moveToNext()) {
				OrderRecord record = new OrderRecord();
				record.tradeId = cursor.getString(0);
				record.gwResult = cursor.getString(1);
				record.gwOrderId = cursor.getString(2);
				record.notifyData = cursor.getString(3);
				list.add(record);
			}
			cursor.close();
		} finally {
			helper.close();
		}
		return list;
	}

	/**
	 * These helpers are shared with PendingOrderDao. Each opens a writable database, runs one
	 * statement and closes the helper even if the statement throws. The conflict rule comes from
	 * the caller: REPLACE for Google orders, IGNORE for pending ones.
	 */
	static void insert(Context context, String table, ContentValues values, int conflict) {
		OrderDatabase helper = new OrderDatabase(context);
		try {
			helper.getWritableDatabase().insertWithOnConflict(table, null, values, conflict);
		} finally {
			helper.close();
		}
	}

	static void update(Context context, String table, String column, String value, String keyColumn, String key) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		OrderDatabase helper = new OrderDatabase(context);
		try {
			helper.getWritableDatabase().update(table, values, keyColumn + " = ?", new String[] { key });
		} finally {
			helper.close();
		}
	}
}
