/*
 * Builds the payment-failure page from PagePayUnSuccess.json: a content block with a failure icon
 * header and up to five localized lines, followed by a bottom back-to-game button. initLayout
 * loads the config once and reads the Product into info, then builds the content before the bottom
 * part. The button and the close button both call exitSDK(false) and then store the bundle's
 * trade_id, or an empty string, through PaymentQueryStore. The content height comes from measuring
 * the added lines and clamping to an orientation-dependent minimum; onConfigurationChanged repeats
 * this using the stored contentRoot and titleHeight.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.ui.BasePage;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PagePayUnSuccessConfig;

public class PagePayUnSuccess extends BasePage {
	/**
	 * Parsed from config_file on the first initLayout and reused by later layouts.
	 */
	private PagePayUnSuccessConfig _config;

	public PagePayUnSuccess() {
		BASE_TAG = "PagePayUnSuccess";
		pageId = 10008;
	}

	/**
	 * The params and contentRoot are kept so onConfigurationChanged can measure the same view
	 * again and resize it.
	 */
	LinearLayout.LayoutParams contentRootParams;
	LinearLayout contentRoot;
	Product info;
	/**
	 * Height of the measured icon header, added to each orientation minimum in getContent and
	 * onConfigurationChanged.
	 */
	private int titleHeight = 0;
	private String Tag = "PagePayUnSuccess";

	private String config_file = "PagePayUnSuccess.json";
	/**
	 * Builds the bottom row with the back-to-game button, using the same sizing rules as the
	 * content: config values passed through PageUtil.countIntByScreen with screenWidth.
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

		Button exitBtn = new Button(context);
		exitBtn.setText(LocalizedStrings.text("backToGameBtnTxt"));
		StateListDrawable sld = Drawables.pressedStateDrawable(
				Drawables.roundRect(Colors.buttonColor, PageUtil.countIntByScreen(33, screenWidth)),
				Drawables.roundRect(0xffeb9307, PageUtil.countIntByScreen(33, screenWidth)));
		exitBtn.setBackgroundDrawable(sld);
		exitBtn.setTextColor(_config.exitBtn.textColor);
		exitBtn.setTextSize(_config.exitBtn.textSize);
		exitBtn.setLayoutParams(exitBtnParams);
		exitBtn.setWidth((int) (screenWidth * 0.8));
		// The button takes the larger of its natural measured height and a scaled 60, so large
		// text grows it rather than clipping.
		exitBtn.measure(0, 0);
		int measuredHeight = exitBtn.getMeasuredHeight();
		int minHeight = PageUtil.countIntByScreen(60, screenWidth);
		exitBtnParams.height = (measuredHeight > minHeight ? measuredHeight : minHeight);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logs.trace("PagePayUnSucc:backToGame onClick");
				// Exits first, then records the trade_id from the page data; a missing entry is
				// stored as an empty string.
				exitSDK(false);
				PaymentQueryStore.save(getData().getString("trade_id")==null?"":getData().getString("trade_id"));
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
		// The height starts at 0 and is replaced at the end of this method, once every line is
		// added and measured.
		contentRootParams = new LinearLayout.LayoutParams(_config.contentRoot.params.width, 0);
		contentRoot = new LinearLayout(context);
		contentRoot.setBackgroundDrawable(Drawables.background());
		contentRoot.setLayoutParams(contentRootParams);
		contentRoot.setGravity(_config.contentRoot.gravity);
		contentRoot.setOrientation(_config.contentRoot.orientation);

		View header = PageSectionComponent.getContentHeaderWithIcon(context, LocalizedStrings.text("payFail"),
				getDrawable(context, "uc.9game.fail.png"), _config.withIconHeader);
		contentRoot.addView(header);

		// The header is measured after being added so titleHeight can raise the minimum block
		// height below.
		header.measure(0, 0);
		titleHeight = header.getMeasuredHeight();

		String failTitle = LocalizedStrings.text("failTitle");
		// The failTitle line is always added; each tip line below is added only when its localized
		// text is non-empty.
		contentRoot.addView(getTextView(context, failTitle, _config.textView1.textColor, _config.textView1.textSize,
				_config.textView1.params.marginTop, _config.textView1.params.marginBottom, _config.textView1.gravity));

		String failTips1 = LocalizedStrings.text("failTips1");
		// When failTips1 is empty, the header gets a scaled 30 of bottom padding in place of that
		// line.
		if (!TextUtils.isEmpty(failTips1))
			contentRoot.addView(getTextView(context, failTips1, _config.textView2.textColor,
					_config.textView2.textSize, _config.textView2.params.marginTop,
					_config.textView2.params.marginBottom, _config.textView2.gravity));
		else
			header.setPadding(0, 0, 0, PageUtil.countIntByScreen(30, screenWidth));

			// This choice runs whatever failTips1 held: an ErrFrom entry of Google in any case
			// picks failTips21, and any other value or missing data picks failTips2.
			if (getData() != null && getData().getString("ErrFrom") != null
					&& "Google".equalsIgnoreCase(getData().getString("ErrFrom"))) {
				String failTips2 = LocalizedStrings.text("failTips21");
				if (!TextUtils.isEmpty(failTips2))
					contentRoot.addView(getTextView(context, failTips2, _config.textView3.textColor,
							_config.textView3.textSize, _config.textView3.params.marginTop,
							_config.textView3.params.marginBottom, _config.textView3.gravity));
			} else {
				String failTips2 = LocalizedStrings.text("failTips2");
				if (!TextUtils.isEmpty(failTips2))
					contentRoot.addView(getTextView(context, LocalizedStrings.text("failTips2"),
							_config.textView3.textColor, _config.textView3.textSize, _config.textView3.params.marginTop,
							_config.textView3.params.marginBottom, _config.textView3.gravity));
			}

		String failTips3 = LocalizedStrings.text("failTips3");
		if (!TextUtils.isEmpty(failTips3))
			contentRoot.addView(getTextView(context, LocalizedStrings.text("failTips3"), _config.textView4.textColor,
					_config.textView4.textSize, _config.textView4.params.marginTop,
					_config.textView4.params.marginBottom, _config.textView4.gravity));

		String failTips4 = LocalizedStrings.text("failTips4");
		if (!TextUtils.isEmpty(failTips4))
			contentRoot.addView(getTextView(context, LocalizedStrings.text("failTips4"), _config.textView5.textColor,
					_config.textView5.textSize, _config.textView5.params.marginTop,
					_config.textView5.params.marginBottom, _config.textView5.gravity));

		// In portrait, if the lines measure below a scaled 240 plus titleHeight, that minimum is
		// used; a scaled 20 is then added, so the block is at least a scaled 240 + titleHeight + a
		// scaled 20.
		contentRoot.measure(0, 0);
		int measuredHeight = contentRoot.getMeasuredHeight();
		if (baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int minValue = PageUtil.countIntByScreen(200, screenWidth) + titleHeight;
			measuredHeight = measuredHeight > minValue ? measuredHeight : minValue;
		} else {
			int minValue = PageUtil.countIntByScreen(240, screenWidth) + titleHeight;
			measuredHeight = measuredHeight > minValue ? measuredHeight : minValue;
		}

		contentRootParams.height = measuredHeight + PageUtil.countIntByScreen(20, screenWidth);

		return contentRoot;
	}

	/**
	 * Builds one full-width, wrap-height tip line with a scaled 40 on each side and the given top
	 * and bottom margins, also scaled through countIntByScreen.
	 */
	private View getTextView(Context context, String text, int textColor, float textSize, int marginTopDp,
			int marginBottomDp, int gravity) {
		LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tipsParams.setMargins(PageUtil.countIntByScreen(40, screenWidth),
				PageUtil.countIntByScreen(marginTopDp, screenWidth), PageUtil.countIntByScreen(40, screenWidth),
				PageUtil.countIntByScreen(marginBottomDp, screenWidth));
		TextView valueTv = new TextView(context);
		valueTv.setText(text);
		valueTv.setTextColor(textColor);
		valueTv.setTextSize(textSize);
		valueTv.setLayoutParams(tipsParams);
		// Lines align left by default and right when Features is enabled.
		if(!Features.isEnabled()) {
			valueTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		} else {
			valueTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}

		// This runs after the gravity set above, so with GlobalState.osVersion "2.3.5" (any case)
		// text is forced back to the left. A null or empty version skips it.
		if(Features.isEnabled() && 
				!TextUtils.isEmpty(GlobalState.osVersion) && GlobalState.osVersion.equalsIgnoreCase("2.3.5")) {
			valueTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		return valueTv;
	}

	@Override
	protected void initData(Context context) {
	}

	@Override
	protected View initLayout(Context context) {
		if (_config == null) {
			// The config is read and parsed only when no earlier layout has loaded it.
			_config = PagePayUnSuccessConfig.prase(BaseWidgetCtrl.readConfigJson(config_file));
		}

		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
				_config.pageRoot.params.width, _config.pageRoot.params.height);

		LinearLayout pageRoot = new LinearLayout(context);
		pageRoot.setLayoutParams(pageParams);
		pageRoot.setGravity(_config.pageRoot.gravity);
		pageRoot.setOrientation(_config.pageRoot.orientation);

		Bundle bundle = getData();
		// info is read from the bundle only when still null, so a rebuilt layout keeps the earlier
		// Product.
		if (info == null)
			info = (Product) bundle.getSerializable("productInfo");
		// The content is added before the bottom row; getContent sets contentRoot and
		// contentRootParams, which onConfigurationChanged later needs.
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
		Logs.trace("PagePayUnSucc:onCloseBtnClick");
		// Follows the same order as the back-to-game button: exit, then store the trade_id or an
		// empty string.
		exitSDK(false);
		PaymentQueryStore.save(getData().getString("trade_id")==null?"":getData().getString("trade_id"));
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
	public void onConfigurationChanged(Context context) {
		// Measures the existing contentRoot with its current lines and applies the same clamp plus
		// a scaled 20 as getContent, writing into the params already attached to it.
		contentRoot.measure(0, 0);
		int measuredHeight = contentRoot.getMeasuredHeight();
		if (baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int minValue = PageUtil.countIntByScreen(200, screenWidth) + titleHeight;
			measuredHeight = measuredHeight > minValue ? measuredHeight : minValue;
		} else {
			int minValue = PageUtil.countIntByScreen(240, screenWidth) + titleHeight;
			measuredHeight = measuredHeight > minValue ? measuredHeight : minValue;
		}

		contentRootParams.height = measuredHeight + PageUtil.countIntByScreen(20, screenWidth);
		Logs.trace("PagePayUnSucc:onConfigurationChanged");
	}

}
