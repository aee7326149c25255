package com.brivovia.payment.ui.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

/**
 * The waiting dialog shown while the SDK loads or sends something.
 */
public class ProgressUtil {

	/**
	 * Shows a spinner with msg. The dialog spans half the screen width in landscape and four fifths
	 * of it in portrait.
	 */
	public ProgressDialog show(Context context, String msg, int orientation, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setLayout(
				orientation == Configuration.ORIENTATION_LANDSCAPE ? width / 2 : width * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
