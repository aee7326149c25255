package com.brivovia.payment.lib.ui.style;

import com.brivovia.payment.lib.util.text.LangMap;

/**
 * Layout features that depend on the device language.
 */
public class Features {
	/** Right-to-left layout, on for Arabic. */
	public static boolean isEnabled() {
		return LangMap.isArabic();
	}
}
