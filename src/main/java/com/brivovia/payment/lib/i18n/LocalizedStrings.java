package com.brivovia.payment.lib.i18n;

import android.content.Context;

import com.brivovia.payment.lib.logger.Logs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * The SDK's string table, read from the jar's resources: the English file first, then the file of
 * the device language over it.
 */
public class LocalizedStrings {
	private static final String TAG = "LocalizedStrings";
	private static final String PATH = "/brivovia/strings/strings_%s.properties";

	private static LocalizedStrings instance;
	private static Properties table;

	private final Locale locale;

	private LocalizedStrings(Context context) {
		locale = context.getResources().getConfiguration().getLocales().get(0);
	}

	public static synchronized LocalizedStrings getInstance(Context context) {
		if (instance == null) {
			instance = new LocalizedStrings(context);
		}
		return instance;
	}

	public void load() {
		table = read(locale);
	}

	private static Properties read(Locale locale) {
		Properties strings = new Properties();
		for (String lang : new String[] { "en", locale.getLanguage() }) {
			InputStream in = LocalizedStrings.class.getResourceAsStream(String.format(PATH, lang));
			if (in == null) {
				continue;
			}
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				strings.load(reader);
			} catch (Exception e) {
				Logs.e(TAG, "can't read strings of " + lang + ": " + e.getMessage(), 6001);
			}
		}
		return strings;
	}

	/**
	 * The text of a key; an unknown key gives "". Before load() the device locale's table is read.
	 */
	public static String get(String key) {
		if (table == null) {
			table = read(Locale.getDefault());
		}
		return table.getProperty(key, "");
	}

	public static String text(String key) {
		return get(key);
	}
}
