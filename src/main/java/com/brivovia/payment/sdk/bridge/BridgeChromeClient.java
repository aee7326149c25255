/*
 * Hosts the payment web pages: shows a loading dialog as soon as it is built and closes it once
 * page progress passes 95, opens pop-up windows as new JavaScript-enabled WebViews that use this
 * same client, and cancels every JS prompt. On each progress event it also checks the current URL
 * against WebViewSetup.backHosts and "back.htm", and calls onBackPage on a BackPageView that
 * matches. The file chooser entry points accept a callback but do not act on it.
 */
package com.brivovia.payment.sdk.bridge;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.ui.page.ProgressUtil;

public class BridgeChromeClient extends WebChromeClient {

	public static final String TAG = "BridgeChromeClient";

	public BridgeChromeClient(Context context) {

		this.context = context;
		// 初始化进度提示框
		int orientation = CoreHolder.getInstance().getOrientation();
		// The dialog takes its orientation from CoreHolder and is shown at once, so it covers the
		// page until onProgressChanged dismisses it.
		progressDialog = new ProgressUtil().show(context,
				LocalizedStrings.get("loadWeb"), orientation, false);
		progressDialog.show();
	}

	public void chooseFile(ValueCallback<Uri> uploadMsg) {
		chooseFileByType(uploadMsg, "*/*");
	}

	public void chooseFileByType(ValueCallback<Uri> uploadMsg, String acceptType) {
		chooseFileByTypeAndCapture(uploadMsg, acceptType, "");
	}

	public void chooseFileByTypeAndCapture(ValueCallback<Uri> uploadMsg, String acceptType,
			String capture) {
		// no file chooser is shown
	}

	/**
	 * Set back to null after a dismiss, so later progress events skip the dismiss block.
	 */
	private ProgressDialog progressDialog = null;
	private Context context;

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {
		WebView newWebView = new WebView(context);
		WebSettings webSettings = newWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Using this same client means nested pop-ups and their progress events also come back
		// here.
		newWebView.setWebChromeClient(this);
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWebView);
		// resultMsg.obj must be the WebViewTransport the opener passed in; sendToTarget hands
		// newWebView back so the pop-up content loads into it.
		resultMsg.sendToTarget();

		// configure runs after the view has already been delivered to the opener.
		WebViewSetup.configure(newWebView);
		// 禁用密码保存功能
		webSettings.setSavePassword(false);
		// Returning true reports that a window was created.
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// Every JS prompt is cancelled and reported as handled, so no prompt dialog appears and the
		// page's script goes on.
		result.cancel();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress 96 to 100 closes the dialog; 95 leaves it up. If dismiss throws, the field is
		// not cleared, so the next event above 95 tries again.
		if (newProgress > 95 && progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (view != null && view.getUrl() != null) {
			String backUrl = view.getUrl();
			// This runs on every progress event and once per host in backHosts, so one load of a
			// URL containing "back.htm" and two matching hosts calls onBackPage several times.
			for (String url : WebViewSetup.backHosts) {
				if (backUrl.contains(url) && backUrl.contains("back.htm")
						&& view instanceof BackPageView) {
					((BackPageView) view).onBackPage(view);
				}
			}
		}

		super.onProgressChanged(view, newProgress);
	}

}
