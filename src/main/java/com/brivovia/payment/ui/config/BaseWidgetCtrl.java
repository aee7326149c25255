package com.brivovia.payment.ui.config;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the page layout configs shipped in the jar and fills config objects from them.
 */
public class BaseWidgetCtrl {
	private static final String PATH = "/brivovia/config/";

	/** The text of a config file under /brivovia/config/ in the jar. */
	public static String readConfigJson(String name) {
		try (InputStream in = BaseWidgetCtrl.class.getResourceAsStream(PATH + name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("can't read config " + name, e);
		}
	}

	/**
	 * A new config of the given type with its public fields filled from the JSON object of the same
	 * keys. int fields take numbers or colours written "#AARRGGBB"; other field types are config
	 * objects, filled in turn (an empty one when the key is missing). Missing keys keep the
	 * defaults of the class.
	 */
	static <T> T parse(String json, Class<T> type) {
		try {
			return fill(type, new JSONObject(json));
		} catch (Exception e) {
			throw new IllegalStateException("bad config for " + type.getSimpleName(), e);
		}
	}

	private static <T> T fill(Class<T> type, JSONObject json) throws Exception {
		T target = type.getDeclaredConstructor().newInstance();
		for (Field field : type.getFields()) {
			Class<?> fieldType = field.getType();
			Object value = json.opt(field.getName());
			if (fieldType == int.class || fieldType == float.class || fieldType == int[].class) {
				if (value != null) {
					field.set(target, convert(fieldType, value));
				}
			} else {
				field.set(target, fill(fieldType, value == null ? new JSONObject() : (JSONObject) value));
			}
		}
		return target;
	}

	private static Object convert(Class<?> type, Object value) throws Exception {
		if (type == int[].class) {
			JSONArray array = (JSONArray) value;
			int[] ints = new int[array.length()];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = array.getInt(i);
			}
			return ints;
		}
		if (type == float.class) {
			return ((Number) value).floatValue();
		}
		return value instanceof String ? Color.parseColor((String) value) : ((Number) value).intValue();
	}
}
