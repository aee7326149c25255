package com.brivovia.payment.lib.ui.style;

import android.content.res.Resources;

/**
 * What the device's screen allows.
 */
public class DeviceUtil {
	/** A small screen, under 360 dp on its short side. */
	public static boolean isCompact() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 360;
	}
}
