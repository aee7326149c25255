package com.brivovia.payment.lib.ui.style;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Drawables built in code, so the SDK ships no layout resources.
 */
public class Drawables {

	public static GradientDrawable roundRect(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/** A background that shows pressed while the view is pressed and normal otherwise. */
	public static StateListDrawable pressedStateDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[0], normal);
		return drawable;
	}

	/** The white box with rounded corners behind a page's content. */
	public static Drawable background() {
		return roundRect(Color.WHITE, 12);
	}

	/** Turns the view round and round, one turn a second, while it is shown. */
	public static void attach(ImageView view) {
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotation);
	}
}
