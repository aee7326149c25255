package com.brivovia.payment.lib.sign;

import com.brivovia.payment.lib.crypto.Signer;
import com.brivovia.payment.lib.global.GlobalState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the source text that the request signature covers.
 */
public class SignUtil {

	public static final String SECURE_MODE = "RSA";

	private static final String SIGN_KEY = "sign";

	/**
	 * Joins the params as key=value with '&', leaving out the sign itself and the excluded keys.
	 * 
	 * @param sorted
	 *            true to order the keys alphabetically, as the server does
	 */
	public static String buildSignSource(Map<String, String> params, String[] excludeKeys, boolean sorted) {
		List<String> keys = new ArrayList<String>(params.keySet());
		keys.remove(SIGN_KEY);
		if (excludeKeys != null) {
			keys.removeAll(Arrays.asList(excludeKeys));
		}
		if (sorted) {
			Collections.sort(keys);
		}
		StringBuilder source = new StringBuilder();
		for (String key : keys) {
			if (source.length() > 0) {
				source.append('&');
			}
			source.append(key).append('=').append(params.get(key));
		}
		return source.toString();
	}

	/**
	 * The common params of a service call, its business data as req_data and the sign over all of
	 * them.
	 */
	public static HashMap<String, String> signedParams(String service, JSONObject reqData) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("service", service);
		params.put("version", "1.0");
		params.put("app_id", GlobalState.appId);
		params.put("secure_mode", SECURE_MODE);
		params.put("req_data", reqData.toString());
		params.put(SIGN_KEY, Signer.sign(buildSignSource(params, null, true), GlobalState.signKey));
		return params;
	}
}
