package com.brivovia.payment.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the payment server: {"status": "ok" | ..., "msg": ..., "rsp_data": {...}}.
 */
public class ServerResponse {
	private String status;
	private ResponseData rsp_data;

	public String getStatus() {
		return status;
	}

	public ResponseData getRsp_data() {
		return rsp_data;
	}

	/**
	 * Fills the given response from the JSON text, or returns null when the text is not a JSON
	 * object.
	 */
	static <T extends ServerResponse> T parse(String json, T response) {
		try {
			JSONObject obj = new JSONObject(json);
			ServerResponse filled = response;
			filled.status = obj.optString("status", null);
			JSONObject data = obj.optJSONObject("rsp_data");
			if (data != null) {
				filled.rsp_data = new ResponseData(data);
			}
			return response;
		} catch (JSONException e) {
			return null;
		}
	}
}
