package com.brivovia.payment.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.ui.page.PageSectionComponent;
import com.brivovia.payment.ui.page.ProgressUtil;

/**
 * A page of the SDK activity. The PageController builds it (initData, initLayout, initListener),
 * shows its view under the title bar, and calls its lifecycle methods.
 */
public abstract class BasePage {
	protected String BASE_TAG = "BasePage";
	protected int pageId;
	protected int parentPage;
	protected Context baseContext;
	/** The short side of the screen in pixels. */
	protected int screenWidth;

	PageController controller;
	Bundle data;
	View view;
	private ProgressDialog progressDialog;

	protected abstract void initData(Context context);

	protected abstract View initLayout(Context context);

	protected abstract void initListener(Context context);

	/** Sets the title bar's text while the page is shown; a page that leaves it keeps it empty. */
	protected abstract void setTitleText(TextView tv);

	public abstract void onConfigurationChanged(Context context);

	/** The page is shown. */
	public void onStart() {
		PaymentQueryStore.currentPageId = pageId;
		Logs.trace(BASE_TAG + ":onStart");
	}

	/** Another page covers this one, or this one closes. */
	public void onStop() {
		Logs.trace(BASE_TAG + ":onStop");
	}

	public void onDestroy() {
		dismissProgressDialogSafety();
	}

	/** The SDK activity comes back to the foreground. */
	public void onActivityStart() {
		Logs.trace(BASE_TAG + ":onActivityStart");
	}

	/** Runs before the page is built. */
	public void onPagePrepare() {
		Logs.trace(BASE_TAG + ":onPagePrepare");
	}

	/** True when the page has handled the back key; otherwise the page closes. */
	public boolean onBackPressed() {
		return false;
	}

	/** True when the page has handled the close button; otherwise the SDK closes. */
	public boolean onCloseBtnClick() {
		return false;
	}

	public Bundle getData() {
		return data;
	}

	protected void startPage(int id, Bundle data, int parentId) {
		controller.startPage(id, data, parentId);
	}

	protected void finish() {
		controller.finish();
	}

	protected void exitSDK(boolean byUser) {
		controller.exitSDK(this, byUser);
	}

	protected Drawable getDrawable(Context context, String name) {
		return PageSectionComponent.getDrawable(context, name);
	}

	/** The panel that holds the title bar and the pages. */
	protected View getParentRootLayout() {
		return controller.getPanel();
	}

	protected void showProgressDialog(String msg) {
		progressDialog = new ProgressUtil().show(baseContext, msg, CoreHolder.getInstance().getOrientation(), false);
	}

	/** Dismisses the progress dialog if it shows; a failure to dismiss is only logged. */
	public void dismissProgressDialogSafety() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Logs.w(BASE_TAG, "dismiss progress dialog: " + e.getMessage());
		}
		progressDialog = null;
	}
}
