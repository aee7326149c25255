package com.brivovia.payment.lib.util.text;

import java.util.Locale;

/**
 * Language checks for the texts the pages build.
 */
public class LangMap {
	public static boolean isArabic() {
		return "ar".equalsIgnoreCase(Locale.getDefault().getLanguage());
	}
}
