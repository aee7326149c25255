package com.brivovia.payment.sdk.bridge;

import android.webkit.WebView;

/**
 * A pay web view that hears when the payment site has reached its back page.
 */
public interface BackPageView {
	void onBackPage(WebView view);
}
