package com.brivovia.payment.sdk.bridge;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Settings of the web views that show the payment sites.
 */
public class WebViewSetup {
	/** Hosts whose back.htm page ends a WAP payment. */
	public static final String[] backHosts = { "pay.example", "payment.shop.example" };

	public static void configure(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Links and redirects of the payment site stay in this view.
		webView.setWebViewClient(new WebViewClient());
	}
}
