package com.brivovia.payment.lib.ui.style;

/**
 * Sizes in units of the 720-pixel design width (see PageUtil.countIntByScreen).
 */
public class Sizes {
	/**
	 * The gap below a price header: 30 on phones, 20 when the short side passes 1080 pixels, where
	 * the scaled gap would grow too tall.
	 */
	public static int bannerHeight(int screenWidth) {
		return screenWidth > 1080 ? 20 : 30;
	}
}
