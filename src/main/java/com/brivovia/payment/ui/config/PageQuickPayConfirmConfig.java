package com.brivovia.payment.ui.config;

/**
 * Config of the quick pay confirm page, from PageQuickPayConfirm.json. The page draws only its
 * confirm dialog, so its file holds no layout values.
 */
public class PageQuickPayConfirmConfig {
	public static PageQuickPayConfirmConfig prase(String json) {
		return BaseWidgetCtrl.parse(json, PageQuickPayConfirmConfig.class);
	}
}
