/*
 * Process page layout, each public field filled by BaseWidgetCtrl.parse from the JSON key of its
 * name.
 */
package com.brivovia.payment.ui.config;

import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;

/**
 * Layout of the process page, from PaymentProcessPage.json.
 */
public class PaymentProcessPageConfig {
	public WidgetConfig pageRoot;
	public WidgetConfig contentRoot;
	/**
	 * Gets its own content field and the inherited header fields, as parse reads every public
	 * field.
	 */
	public ContentHeaderConfig.ProcessingHeaderConfig processingHeader;
	public WidgetConfig tipsLayout;
	public WidgetConfig textTips;
	public WidgetConfig bottom;
	public WidgetConfig enquiryBtn;
	public WidgetConfig backToGameBtn;

	public static PaymentProcessPageConfig prase(String json) {
		return BaseWidgetCtrl.parse(json, PaymentProcessPageConfig.class);
	}
}
