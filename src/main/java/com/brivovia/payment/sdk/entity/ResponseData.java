/*
 * Reads every rsp_data field once, at construction, with optString, so a missing key becomes an
 * empty string rather than null or an exception. Only ext_info can change afterwards, through its
 * setter.
 */
package com.brivovia.payment.sdk.entity;

import org.json.JSONObject;

/**
 * The rsp_data of a server answer. Each service fills the fields it has; the others are empty.
 */
public class ResponseData {
	private final String trade_id;
	private final String order_status;
	private final String order_time;
	private String ext_info;
	private final String sms_number;
	private final String sms_content;
	private final String pay_url;

	/**
	 * Being package-private, it can be built outside the entity package only through a parsed
	 * response.
	 */
	ResponseData(JSONObject data) {
		trade_id = data.optString("trade_id");
		order_status = data.optString("order_status");
		order_time = data.optString("order_time");
		ext_info = data.optString("ext_info");
		sms_number = data.optString("sms_number");
		sms_content = data.optString("sms_content");
		pay_url = data.optString("pay_url");
	}

	public String getTrade_id() {
		return trade_id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getExt_info() {
		return ext_info;
	}

	public void setExt_info(String ext_info) {
		this.ext_info = ext_info;
	}

	public String getSms_number() {
		return sms_number;
	}

	public String getSms_content() {
		return sms_content;
	}

	public String getPay_url() {
		return pay_url;
	}
}
