package com.brivovia.payment.lib.ui.style;

/**
 * Colours shared by the SDK pages and dialogs.
 */
public class Colors {
	/** Main action buttons (orange). */
	public static final int buttonColor = 0xfffb9d0a;
	/** Secondary buttons, such as Cancel. */
	public static final int secondaryButtonColor = 0xffb0b0b0;
	/** The panel behind the title bar and the pages. */
	public static final int panelColor = 0xfff2f2f2;
	public static final int textColor = 0xff333333;
}
