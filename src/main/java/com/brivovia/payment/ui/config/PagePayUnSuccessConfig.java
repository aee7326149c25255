package com.brivovia.payment.ui.config;

import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;

/**
 * Layout of the fail page, from PagePayUnSuccess.json: textView1 is the title row, textView2 to
 * textView5 the tip rows.
 */
public class PagePayUnSuccessConfig {
	public WidgetConfig pageRoot;
	public ContentHeaderConfig withIconHeader;
	public WidgetConfig contentRoot;
	public WidgetConfig textView1;
	public WidgetConfig textView2;
	public WidgetConfig textView3;
	public WidgetConfig textView4;
	public WidgetConfig textView5;
	public WidgetConfig bottom;
	public WidgetConfig exitBtn;

	public static PagePayUnSuccessConfig prase(String json) {
		return BaseWidgetCtrl.parse(json, PagePayUnSuccessConfig.class);
	}
}
