/*
 * Reads the host app's manifest meta-data and returns the channel value as text, or an empty
 * string when the package lookup fails, there is no meta-data bundle or the key is unset.
 */
package com.brivovia.payment.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brivovia.payment.lib.logger.Logs;

/**
 * The game's distribution channel, from the meta-data "pay_channel_id" of the host app's manifest.
 */
public class ChannelUtils {
	private static final String KEY = "pay_channel_id";

	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A value given as a number in the manifest comes back as its text through
			// String.valueOf.
			if (info.metaData != null && info.metaData.get(KEY) != null) {
				return String.valueOf(info.metaData.get(KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logs.w("ChannelUtils", "no channel: " + e.getMessage());
		}
		return "";
	}
}
