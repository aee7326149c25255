/*
 * Holds the SDK-wide state in public static fields that any code can read or write, with no
 * locking. load() fills the device and app fields from the context and its system services. Other
 * code sets the Init values and the server results, as PaymentBootstrap does with productList and
 * initialized.
 */
package com.brivovia.payment.lib.global;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brivovia.payment.lib.country.CountryResolver;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.permission.PermissionsManager;
import com.brivovia.payment.lib.util.ChannelUtils;
import com.brivovia.payment.sdk.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's shared state: what the game passed to Init, what the device tells, and what the
 * payment server sent back.
 */
public class GlobalState {
	private static final String TAG = "GlobalState";

	public static Context appContext;

	public static String appId;
	/** The app's RSA private key (PKCS#8, Base64) that signs every request. */
	public static String signKey;
	public static String publicKey;
	public static boolean debugMode;
	public static boolean checkedPermissionM;
	public static String phoneStatePermission;
	public static String storagePermission;

	/**
	 * PaymentBootstrap sets this true only after storing a product list, and resets it to false
	 * when its request or parsing fails.
	 */
	public static boolean initialized = false;
	public static List<Product> productList;
	public static HashMap<String, Boolean> uiOptions = new HashMap<String, Boolean>();

	public static String countryCode;
	/**
	 * Null when neither the SIM nor the network gives a country the table knows, and countryCode
	 * is then null too.
	 */
	public static CountryResolver.Country country;
	/**
	 * Taken when the class loads, and taken again on each load() call.
	 */
	public static Locale localeInfo = Locale.getDefault();

	public static String sdkVersion = "1.0.0";
	public static String appVersion;
	public static String channelId;
	public static String operator;
	public static String phone;
	public static String imsi;
	public static String imei;
	public static String mac;
	public static String model;
	public static String os = "android";
	public static String osVersion;
	public static String apnType;

	/**
	 * Fills the device and app fields. The country is taken from the SIM, else from the network,
	 * and only when the country table knows it.
	 */
	public static void load(Context context) {
		// The application context is kept instead of the one passed in, so this static field does
		// not hold an activity.
		appContext = context.getApplicationContext();
		localeInfo = Locale.getDefault();
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		channelId = ChannelUtils.getChannelId(context);
		try {
			// A failure only logs a warning and leaves appVersion as it was, which is null on the
			// first load.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logs.w(TAG, "no app version: " + e.getMessage());
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Example: a SIM reporting "in" resolves India with code "IN" and id "356". An empty SIM
		// value falls back to the network's, and a code not in the table leaves country null.
		String code = tm.getSimCountryIso();
		if (TextUtils.isEmpty(code)) {
			code = tm.getNetworkCountryIso();
		}
		country = TextUtils.isEmpty(code) ? null : CountryResolver.fromCode(code);
		countryCode = country == null ? null : country.getCode();
		operator = tm.getSimOperator();
		// Without READ_PHONE_STATE these three fields stay as they were. A SecurityException
		// thrown despite the check is logged, any fields set before it keep their values, and the
		// rest of load() still runs.
		if (PermissionsManager.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			try {
				phone = tm.getLine1Number();
				imsi = tm.getSubscriberId();
				imei = tm.getImei();
			} catch (SecurityException e) {
				Logs.w(TAG, "phone state refused: " + e.getMessage());
			}
		}
		try {
			WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
			// Any failure here, such as a missing Wi-Fi service, is logged and leaves mac
			// unchanged.
			mac = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Logs.w(TAG, "no mac: " + e.getMessage());
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// "none" when there is no active network.
		apnType = info == null ? "none" : info.getTypeName();
	}
}
