package com.brivovia.payment.ui.config.cmpconf;

import com.brivovia.payment.ui.config.WidgetConfig;

/**
 * The header at the top of a page's content: an icon with a title, or a product's app name, name
 * and price.
 */
public class ContentHeaderConfig {
	public WidgetConfig headerContentlayout;
	public WidgetConfig iconImg;
	public WidgetConfig textTitle;
	public WidgetConfig textSub;
	public WidgetConfig textPrice;

	/** The turning process icon beside the title, both inside content. */
	public static class ProcessingHeaderConfig extends ContentHeaderConfig {
		public WidgetConfig content;
	}
}
