/*
 * Stand-in for the maker's APM (monitoring) SDK, which can't be had: only the members the payment
 * SDK uses. It keeps the settings it is given at init: user id, game id, channel id, debug mode and
 * the permission state.
 */
package com.brivovia.apmsdk.log.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ApmSDKInit {
	private static Bundle settings = new Bundle();

	public static void init(Context context, Intent intent) {
		settings = intent.getExtras() == null ? new Bundle() : intent.getExtras();
	}

	public static Bundle getSettings() {
		return settings;
	}
}
