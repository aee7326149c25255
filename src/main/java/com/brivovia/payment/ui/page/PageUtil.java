package com.brivovia.payment.ui.page;

import android.content.Context;
import android.util.DisplayMetrics;

import com.brivovia.payment.ui.PaymentActivity;

/**
 * Screen scaling and the state of the SDK activity, for the pages.
 */
public class PageUtil {

	/** Scales a size designed for a 720-pixel-wide screen to screenWidth pixels. */
	public static int countIntByScreen(int value, int screenWidth) {
		return value * screenWidth / 720;
	}

	/** The short side of the screen in pixels, which stays the same on rotation. */
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/** True when context is the SDK activity and it is in the foreground. */
	public static boolean isSDKActivity(Context context) {
		return context instanceof PaymentActivity && ((PaymentActivity) context).isInForeground();
	}

	/** True when context is the SDK activity, still open but stopped behind another one. */
	public static boolean isSDKActivityBackground(Context context) {
		return context instanceof PaymentActivity && !((PaymentActivity) context).isFinishing()
				&& !((PaymentActivity) context).isInForeground();
	}
}
