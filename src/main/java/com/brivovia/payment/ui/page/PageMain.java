/*
 * Builds a scrolling list with one tappable row per product from GlobalState.productList and, on a
 * tap, sends the page's own data plus the chosen product on to page 10002. initData must run
 * before initLayout, and initLayout before initListener, because the listener loop finds each row
 * by its position: child i of list has to stay the row for products.get(i).
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.Drawables;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.ui.BasePage;

import java.util.List;

/**
 * The product list. A tap on a product opens the quick pay confirm page with that product under
 * "productInfo".
 */
public class PageMain extends BasePage {
	private List<Product> products;
	private LinearLayout list;

	public PageMain() {
		BASE_TAG = "PageMain";
		pageId = 10000;
	}

	@Override
	protected void initData(Context context) {
		// Takes the shared list itself, not a copy. It must be non-null here, since the for loops
		// over it would throw otherwise.
		products = GlobalState.productList;
	}

	@Override
	protected View initLayout(Context context) {
		ScrollView root = new ScrollView(context);
		root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		// Sizes are scaled from a 720-pixel design. With a screenWidth of 1080, 20 becomes 30;
		// with 480 it becomes 13 after integer division.
		int padding = PageUtil.countIntByScreen(20, screenWidth);
		list.setPadding(padding, 0, padding, padding);
		root.addView(list);
		for (Product product : products) {
			list.addView(getRow(context, product));
		}
		return root;
	}

	// One product: its name, and its price on the right
	private LinearLayout getRow(Context context, Product product) {
		int padding = PageUtil.countIntByScreen(30, screenWidth);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rowParams.setMargins(0, PageUtil.countIntByScreen(10, screenWidth), 0, 0);
		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(rowParams);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		row.setBackgroundDrawable(Drawables.pressedStateDrawable(Drawables.background(),
				Drawables.roundRect(Colors.panelColor, 12)));

		TextView name = new TextView(context);
		name.setText(product.getName());
		name.setTextColor(Colors.textColor);
		name.setTextSize(16);
		// Width 0 with weight 1 gives the name all the space the price leaves, which pushes the
		// price to the right edge.
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView price = new TextView(context);
		// A price of "10" with currency "INR" shows as "10 INR".
		price.setText(product.getPrice() + " " + product.getCurrencyId());
		price.setTextColor(Colors.buttonColor);
		price.setTextSize(16);
		row.addView(price);
		return row;
	}

	@Override
	protected void initListener(Context context) {
		for (int i = 0; i < products.size(); i++) {
			final Product product = products.get(i);
			// Rows were added in the same order as products, so index i picks the matching row.
			list.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logs.event(BASE_TAG, "Choose Product", "id=" + product.getId());
					// Copies the page's data first, so putting productInfo does not change the
					// Bundle this page was given.
					Bundle data = new Bundle(getData());
					data.putSerializable("productInfo", product);
					// Passes this page's own id, 10000, along with the id of the page to open.
					startPage(10002, data, pageId);
				}
			});
		}
	}

	@Override
	protected void setTitleText(TextView tv) {
		tv.setText(LocalizedStrings.get("productListPageTitleTxt"));
	}

	@Override
	public void onConfigurationChanged(Context context) {
		// The list wraps its rows, so it fits either orientation as it is
		Logs.trace("PageMain:onConfigurationChanged");
	}
}
