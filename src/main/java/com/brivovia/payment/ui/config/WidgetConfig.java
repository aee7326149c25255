package com.brivovia.payment.ui.config;

import android.view.ViewGroup;

/**
 * The config of one view: its layout params, gravity, orientation, padding and text style. Sizes
 * are in units of the 720-pixel design width, except MATCH_PARENT (-1) and WRAP_CONTENT (-2).
 */
public class WidgetConfig {
	public Params params;
	public int gravity;
	public int orientation;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	public int textColor = 0xff333333;
	public float textSize = 14;
	/** RelativeLayout rules for a view inside a RelativeLayout. */
	public int[] rule = new int[0];

	public static class Params {
		public int width = ViewGroup.LayoutParams.MATCH_PARENT;
		public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public float weight;
	}
}
