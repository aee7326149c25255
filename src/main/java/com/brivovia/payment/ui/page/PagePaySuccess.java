/*
 * Builds the payment-success page from PagePaySuccess.json. The page has an optional price header
 * and spacer for type-1 products, a content block with an icon header and a purchase sentence, and
 * a bottom row with an exit button. initLayout loads the config once, reads the Product from the
 * page bundle, then calls getContent and getBottomPart, which both need _config and info set
 * first. A Handler countdown, started from onStart or onActivityStart, rewrites the exit button
 * label each second and calls exitSDK(false) at zero. onConfigurationChanged resizes the content
 * block for the new orientation using the titleHeight saved by getContent.
 */
package com.brivovia.payment.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.Drawables;
import com.brivovia.payment.lib.ui.style.Features;
import com.brivovia.payment.lib.ui.style.Sizes;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.ui.BasePage;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PagePaySuccessConfig;

import java.util.Locale;

public class PagePaySuccess extends BasePage {
	/**
	 * Kept in a field so onConfigurationChanged can change the content block's height on the same
	 * params object after layout.
	 */
	LinearLayout.LayoutParams contentRootParams;
	/**
	 * Product read from the bundle's productInfo entry on the first initLayout; getContent and
	 * onConfigurationChanged branch on its type.
	 */
	Product info;

	/**
	 * Parsed from config_file on the first initLayout and reused by later layouts.
	 */
	private PagePaySuccessConfig _config;

	public PagePaySuccess() {
		BASE_TAG = "PagePaySuccess";
		pageId = 10007;
	}
	
	/**
	 * Seconds left in the countdown; onStart and onActivityStart reset it to 3 before sending the
	 * first tick.
	 */
	private int count = 3;
	
	// Counts down on the exit button once per second, then leaves the SDK
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Starting at 3 with an immediate first message, the label reads (3), then (2) and (1)
			// at one-second steps, and the tick one second after (1) finds count at 0 and exits.
			if (count <= 0) {
				exitSDK(false);
			} else {
				exitBtn.setText(LocalizedStrings.text("backToGameBtnTxt") + "(" + count + ")");
				count--;
				// Each tick schedules the next with what 0, which is the code the click and close
				// paths remove to stop the countdown.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Height of the measured icon header, which getContent stores and onConfigurationChanged adds
	 * back onto the recomputed base height.
	 */
	private int titleHeight = 0;
	Button exitBtn;
	
	private String config_file = "PagePaySuccess.json";

	/**
	 * Builds the bottom row that holds the exit button; its margins and the button's height and
	 * margins go through PageUtil.countIntByScreen with screenWidth.
	 */
	private LinearLayout getBottomPart(Context context) {
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(_config.bottom.params.width,
				_config.bottom.params.height);
		bottomParams.setMargins(PageUtil.countIntByScreen(_config.bottom.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.bottom.params.marginTop, screenWidth),
				PageUtil.countIntByScreen(_config.bottom.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(_config.bottom.params.marginBottom, screenWidth));
		LinearLayout bottom = new LinearLayout(context);
		bottom.setLayoutParams(bottomParams);
		bottom.setOrientation(_config.bottom.orientation);
		bottom.setGravity(_config.bottom.gravity);
		
		LinearLayout.LayoutParams exitBtnParams = new LinearLayout.LayoutParams(
				_config.exitBtn.params.width,
				PageUtil.countIntByScreen(_config.exitBtn.params.height, screenWidth));
		exitBtnParams.setMargins(PageUtil.countIntByScreen(_config.exitBtn.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.exitBtn.params.marginTop, screenWidth),
				PageUtil.countIntByScreen(_config.exitBtn.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(_config.exitBtn.params.marginBottom, screenWidth));

		exitBtn = new Button(context);
		// The initial label uses count before any tick runs, for example "(3)" on a fresh page.
		exitBtn.setText(LocalizedStrings.text("backToGameBtnTxt") + "(" + count + ")");
		StateListDrawable sld = Drawables.pressedStateDrawable(
				Drawables.roundRect(Colors.buttonColor, PageUtil.countIntByScreen(33, screenWidth)),
				Drawables.roundRect(0xffeb9307, PageUtil.countIntByScreen(33, screenWidth)));
		exitBtn.setBackgroundDrawable(sld);
		exitBtn.setTextColor(_config.exitBtn.textColor);
		exitBtn.setTextSize(_config.exitBtn.textSize);
		exitBtn.setLayoutParams(exitBtnParams);
		exitBtn.setWidth((int) (screenWidth * 0.8));
		// Measuring with unspecified specs gives the button's natural height, and the params take
		// the larger of that and a scaled 60, so large text grows the button instead of clipping.
		exitBtn.measure(0, 0);
		int measuredHeight = exitBtn.getMeasuredHeight();
		int minHeight = PageUtil.countIntByScreen(60, screenWidth);
		exitBtnParams.height = (measuredHeight > minHeight ? measuredHeight : minHeight);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logs.trace("PagePaySucc:exitBtn click");
				// Queued ticks are removed first so no later tick calls exitSDK again after this
				// click.
				handler.removeMessages(0);
				exitSDK(false);
			}
		});
		bottom.addView(exitBtn);

		// The row is measured after the button is added, and its height is pinned to that result,
		// replacing the config height.
		bottom.measure(0, 0);
		bottomParams.height = bottom.getMeasuredHeight();
		bottom.setLayoutParams(bottomParams);
		return bottom;
	}

	private View getContent(Context context) {

		// The base height depends on orientation and product type: landscape gives a scaled 110
		// for type 1 and 180 otherwise, portrait gives 200 and 240. The header height is added
		// below.
		int newContentHeight = baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? (info
				.getType() == 1 ? PageUtil.countIntByScreen(110, screenWidth) : PageUtil.countIntByScreen(180,
				screenWidth)) : (info.getType() == 1 ? PageUtil.countIntByScreen(200, screenWidth) : PageUtil
				.countIntByScreen(240, screenWidth));

		View header = PageSectionComponent.getContentHeaderWithIcon(context, LocalizedStrings.text("paySuccess"),
				getDrawable(context, "uc.9game.success.png"), _config.withIconHeader);
		// The header is measured before it is added so its height can be folded into the block
		// height.
		header.measure(0, 0);
		titleHeight = header.getMeasuredHeight();
		newContentHeight = newContentHeight + titleHeight;
		contentRootParams = new LinearLayout.LayoutParams(_config.contentRoot.params.width, newContentHeight);

		LinearLayout contentRoot = new LinearLayout(context);
		contentRoot.setBackgroundDrawable(Drawables.background());
		contentRoot.setLayoutParams(contentRootParams);
		contentRoot.setGravity(_config.contentRoot.gravity);
		contentRoot.setOrientation(_config.contentRoot.orientation);

		contentRoot.addView(header);

		LinearLayout.LayoutParams payTxtParams = new LinearLayout.LayoutParams(_config.payTxt.params.width,
				_config.payTxt.params.height);
		payTxtParams.setMargins(PageUtil.countIntByScreen(_config.payTxt.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.payTxt.params.marginTop, screenWidth),
				PageUtil.countIntByScreen(_config.payTxt.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(_config.payTxt.params.marginBottom, screenWidth));

		TextView payTxt = new TextView(context);
		// With Features enabled, the product name is bracketed and the price comes before the
		// currency; otherwise the word order follows the default locale's language.
		if(Features.isEnabled()) {
			payTxt.setText(
				LocalizedStrings.text("paid1") + "(" + info.getName() + ")" + LocalizedStrings.text("paid2") + info.getPrice() + " "+ info.getCurrencyId() + LocalizedStrings.text("paid3") + ".");
		} else {
			Locale locale = Locale.getDefault();
			String l = locale.getLanguage();
	
			// Chinese puts the price before the name. Other languages put the name first, as paid1
			// + name + paid2 + " " + price + " " + currency + paid3.
			if ("zh".equalsIgnoreCase(l)) {
				payTxt.setText(LocalizedStrings.text("paid1") + " " + info.getPrice() + " "+ info.getCurrencyId() + LocalizedStrings.text("paid2")
						+ info.getName() + LocalizedStrings.text("paid3"));
			} else {
				payTxt.setText(LocalizedStrings.text("paid1") + info.getName() + LocalizedStrings.text("paid2") + " " + info.getPrice()
						+ " " + info.getCurrencyId() + LocalizedStrings.text("paid3"));
			}
		}

		payTxt.setTextColor(_config.payTxt.textColor);
		payTxt.setTextSize(_config.payTxt.textSize);
		payTxt.setGravity(_config.payTxt.gravity);
		payTxt.setLayoutParams(payTxtParams);

		contentRoot.addView(payTxt);

		return contentRoot;
	}

	@Override
	protected void initData(Context context) {
	}

	@Override
	protected View initLayout(Context context) {
		if (_config == null) {
			_config = PagePaySuccessConfig.prase(BaseWidgetCtrl.readConfigJson(config_file));
		}

		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(_config.pageRoot.params.width,
				_config.pageRoot.params.height);
		LinearLayout pageRoot = new LinearLayout(context);
		pageRoot.setLayoutParams(pageParams);

		pageRoot.setGravity(_config.pageRoot.gravity);
		pageRoot.setOrientation(_config.pageRoot.orientation);

		Bundle bundle = getData();
		// info is read from the bundle only when still null, so a rebuilt layout keeps the earlier
		// Product.
		if (info == null)
			info = (Product) bundle.getSerializable("productInfo");
		// Type-1 products get a price header and a spacer; the price string puts the currency
		// first only when Features is enabled.
		if (info.getType() == 1) {
			View header = null;
			if(!Features.isEnabled()) {
				header = PageSectionComponent.getContentHeaderWithPrice(context, bundle.getString("app_name"), info.getName(),
						info.getPrice() + " " + info.getCurrencyId(), _config.withPriceHeader);
			} else {
				header = PageSectionComponent.getContentHeaderWithPrice(context, bundle.getString("app_name"), info.getName(),
						info.getCurrencyId() + " " + info.getPrice(), _config.withPriceHeader);
			
			}
			pageRoot.addView(header);

			// Spacer below the price header
			LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					PageUtil.countIntByScreen(Sizes.bannerHeight(screenWidth), screenWidth));
			LinearLayout banner = new LinearLayout(context);
			banner.setLayoutParams(bannerParams);

			pageRoot.addView(banner);
		}

		// The content is added before the bottom row, and each builder reads _config and info,
		// which are set above.
		View globalContent = getContent(context);
		pageRoot.addView(globalContent);

		View globalBottomPart = getBottomPart(context);
		pageRoot.addView(globalBottomPart);

		return pageRoot;
	}

	@Override
	protected void initListener(Context context) {
	}

	@Override
	public boolean onCloseBtnClick() {
		Logs.trace("PagePaySucc:onCloseBtnClick");
		// Pending ticks are dropped before exiting, as in the exit button's click handler.
		handler.removeMessages(0);
		exitSDK(false);
		return true;
	}

	@Override
	protected void setTitleText(TextView tv) {
	}

	@Override
	public boolean onBackPressed() {
		// Reports back presses as handled without taking any other action.
		return true;
	}
	
	@Override
	public void onActivityStart() {
		super.onActivityStart();
		
		try{
			// Starts the countdown only when PageUtil.isSDKActivity holds for baseContext; any
			// exception is printed and swallowed so the activity start continues.
			if(PageUtil.isSDKActivity(baseContext)){
				count = 3;
				exitBtn.setText(LocalizedStrings.text("backToGameBtnTxt") + "(" + count + ")");
				handler.sendEmptyMessage(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Also starts when the bundle's fromGP entry equals GP in any case; sendEmptyMessage
		// delivers the first tick at once.
		if (PageUtil.isSDKActivity(baseContext)||(getData().containsKey("fromGP")&&getData().getString("fromGP").equalsIgnoreCase("GP"))) {
			count = 3;
			exitBtn.setText(LocalizedStrings.text("backToGameBtnTxt") + "(" + count + ")");
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onConfigurationChanged(Context context) {
		// Only the base height is recomputed; the titleHeight from the first getContent call is
		// reused rather than measured again.
		int newContentHeight = baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? (info
				.getType() == 1 ? PageUtil.countIntByScreen(110, screenWidth) : PageUtil.countIntByScreen(180,
				screenWidth)) : (info.getType() == 1 ? PageUtil.countIntByScreen(200, screenWidth) : PageUtil
				.countIntByScreen(240, screenWidth));

		contentRootParams.height = newContentHeight + titleHeight;
		Logs.trace("PagePaySucc:onConfigurationChanged");
	}
}
