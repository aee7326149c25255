/*
 * Shows modal alert dialogs for a payment that can't continue, through one lazily created shared
 * instance that holds no state of its own. Each method builds a new dialog on the given activity,
 * and only that dialog's buttons decide what happens next.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;

/**
 * The dialogs shown when a payment can't go on.
 */
public class PaymentFailDialog {
	private static PaymentFailDialog instance;

	/**
	 * Synchronized, so two threads that call it first at the same time still share one instance.
	 */
	public static synchronized PaymentFailDialog getInstance() {
		if (instance == null) {
			instance = new PaymentFailDialog();
		}
		return instance;
	}

	/** No way to pay is left for the product: OK leaves the SDK. */
	public void showPaymentUnAvailableDialog(Activity activity, String tag, int screenWidth) {
		Logs.a(tag, "payUnavailable");
		// Not cancelable, so back and outside taps can't close it; OK is the only way out.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(LocalizedStrings.get("payUnavailableTips"))
				.setCancelable(false)
				.setPositiveButton(LocalizedStrings.get("okBtnTxt"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CoreHolder.getInstance().getPageController().exitSDK(false);
					}
				}).show();
		// Set after show() so the size applies to the shown window. On a screen 1080 wide the
		// dialog is 864 pixels.
		dialog.getWindow().setLayout(screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** An order could not be placed: Retry and Cancel run the given callbacks. */
	public void showRetryDialog(Activity activity, final ABSCallBack onRetry, final ABSCallBack onCancel) {
		new AlertDialog.Builder(activity)
				.setMessage(LocalizedStrings.get("orderFailRetryTips"))
				.setCancelable(false)
				.setPositiveButton(LocalizedStrings.get("retryBtnTxt"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both callbacks must be non-null; each button calls only its own.
						onRetry.call();
					}
				})
				.setNegativeButton(LocalizedStrings.get("cancelBtnTxt"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancel.call();
					}
				}).show();
	}
}
