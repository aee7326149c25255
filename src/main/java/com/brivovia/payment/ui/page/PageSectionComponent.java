/*
 * Builds header views from ContentHeaderConfig objects and loads drawables from images packed
 * under /brivovia/images/. Each public builder reads the screen's short side once and hands it to
 * layout, text and params, which turn a WidgetConfig into a LinearLayout, a TextView or
 * LayoutParams. params sends widths and heights through scale, so the special size constants
 * survive. No state is kept between calls, so each builder returns a new view tree.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Drawables;
import com.brivovia.payment.ui.config.WidgetConfig;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parts that several pages draw: the content headers and the images shipped in the jar. Sizes from
 * the configs are scaled to the short side of the screen.
 */
public class PageSectionComponent {
	private static final String TAG = "PageSectionComponent";

	/** An image from /brivovia/images/ in the jar. */
	public static Drawable getDrawable(Context context, String name) {
		// Try-with-resources closes the stream. A name that isn't in the jar gives a null stream,
		// which decodeStream turns into a null bitmap rather than an exception.
		try (InputStream in = PageSectionComponent.class.getResourceAsStream("/brivovia/images/" + name)) {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			// Only an IOException reaches here, and the caller then gets null instead of a
			// drawable.
			Logs.e(TAG, "can't read image " + name + ": " + e.getMessage(), 6080);
			return null;
		}
	}

	/** An icon above a title, as on the success and fail pages. */
	public static LinearLayout getContentHeaderWithIcon(Context context, String title, Drawable icon,
			ContentHeaderConfig config) {
		int screenWidth = PageUtil.getScreenWidth(context);
		LinearLayout root = layout(context, config.headerContentlayout, screenWidth);
		ImageView image = new ImageView(context);
		image.setLayoutParams(params(config.iconImg, screenWidth));
		image.setImageDrawable(icon);
		root.addView(image);
		root.addView(text(context, title, config.textTitle, screenWidth));
		return root;
	}

	/** The app name, the product name and its price, one a line. */
	public static LinearLayout getContentHeaderWithPrice(Context context, String appName, String productName,
			String price, ContentHeaderConfig config) {
		int screenWidth = PageUtil.getScreenWidth(context);
		LinearLayout root = layout(context, config.headerContentlayout, screenWidth);
		// Children are added in this order, and the config's orientation decides how app name,
		// product name and price line up.
		root.addView(text(context, appName, config.textSub, screenWidth));
		root.addView(text(context, productName, config.textTitle, screenWidth));
		root.addView(text(context, price, config.textPrice, screenWidth));
		return root;
	}

	/** The turning process icon beside a title. */
	public static LinearLayout getProcessingHeader(Context context, ContentHeaderConfig.ProcessingHeaderConfig config,
			String title) {
		int screenWidth = PageUtil.getScreenWidth(context);
		LinearLayout root = layout(context, config.headerContentlayout, screenWidth);
		// The icon and title go into an inner layout with its own config, and the root holds that
		// layout as its only child.
		LinearLayout content = layout(context, config.content, screenWidth);
		ImageView image = new ImageView(context);
		image.setLayoutParams(params(config.iconImg, screenWidth));
		image.setImageDrawable(getDrawable(context, "uc.9game.process.png"));
		Drawables.attach(image);
		content.addView(image);
		content.addView(text(context, title, config.textTitle, screenWidth));
		root.addView(content);
		return root;
	}

	private static LinearLayout layout(Context context, WidgetConfig config, int screenWidth) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(params(config, screenWidth));
		layout.setOrientation(config.orientation);
		layout.setGravity(config.gravity);
		// Padding uses the same scaling as sizes: with a short side of 1080, a padding of 20
		// becomes 30.
		layout.setPadding(PageUtil.countIntByScreen(config.paddingLeft, screenWidth),
				PageUtil.countIntByScreen(config.paddingTop, screenWidth),
				PageUtil.countIntByScreen(config.paddingRight, screenWidth),
				PageUtil.countIntByScreen(config.paddingBottom, screenWidth));
		return layout;
	}

	private static TextView text(Context context, String text, WidgetConfig config, int screenWidth) {
		TextView view = new TextView(context);
		view.setLayoutParams(params(config, screenWidth));
		view.setText(text);
		view.setTextColor(config.textColor);
		view.setTextSize(config.textSize);
		view.setGravity(config.gravity);
		return view;
	}

	private static LinearLayout.LayoutParams params(WidgetConfig config, int screenWidth) {
		WidgetConfig.Params p = config.params;
		// Weight is passed through unscaled, since it is a share of free space and not a pixel
		// size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scale(p.width, screenWidth),
				scale(p.height, screenWidth), p.weight);
		// Margins go straight to countIntByScreen rather than through scale, so a negative margin
		// is scaled like any other.
		params.setMargins(PageUtil.countIntByScreen(p.marginLeft, screenWidth),
				PageUtil.countIntByScreen(p.marginTop, screenWidth),
				PageUtil.countIntByScreen(p.marginRight, screenWidth),
				PageUtil.countIntByScreen(p.marginBottom, screenWidth));
		return params;
	}

	// MATCH_PARENT and WRAP_CONTENT stay as they are
	private static int scale(int size, int screenWidth) {
		// At a short side of 1080, countIntByScreen would turn WRAP_CONTENT (-2) into -3, which is
		// neither constant. Passing values of 0 or less through also keeps 0 at 0 for weighted
		// sizing.
		return size > 0 ? PageUtil.countIntByScreen(size, screenWidth) : size;
	}
}
