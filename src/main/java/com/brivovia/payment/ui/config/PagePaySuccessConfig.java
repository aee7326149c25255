/*
 * Success page layout, each public field filled by BaseWidgetCtrl.parse from the JSON key of its
 * name.
 */
package com.brivovia.payment.ui.config;

import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;

/**
 * Layout of the success page, from PagePaySuccess.json.
 */
public class PagePaySuccessConfig {
	public WidgetConfig pageRoot;
	/**
	 * A missing key gives an empty header config, never null.
	 */
	public ContentHeaderConfig withPriceHeader;
	public ContentHeaderConfig withIconHeader;
	public WidgetConfig contentRoot;
	public WidgetConfig payTxt;
	public WidgetConfig bottom;
	public WidgetConfig exitBtn;

	public static PagePaySuccessConfig prase(String json) {
		return BaseWidgetCtrl.parse(json, PagePaySuccessConfig.class);
	}
}
