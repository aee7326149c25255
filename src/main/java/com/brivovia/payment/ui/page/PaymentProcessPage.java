/*
 * Shows a payment-in-progress page that waits on an order's result while a query for that order
 * runs elsewhere. initLayout builds a header with a status title and tips text, then a bottom row
 * with a back-to-game button and a check-status button. onStart creates a QueryObserver and
 * appends the order from getData() to the static PaymentQueryStore list, marking this page as its
 * owner. When a result arrives through call, the page opens the page for the returned code only if
 * it is still current and the trade id matches. The tips height, the title height and the bottom
 * layout parameters are kept in fields so that onConfigurationChanged can resize them after
 * rotation.
 */
package com.brivovia.payment.ui.page;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.DeviceUtil;
import com.brivovia.payment.lib.ui.style.Drawables;
import com.brivovia.payment.lib.util.TaskRunner;
import com.brivovia.payment.sdk.handler.QueryObserver;
import com.brivovia.payment.sdk.handler.PaymentObserver;
import com.brivovia.payment.sdk.handler.PaymentSubject;
import com.brivovia.payment.sdk.core.query.PaymentQueryStore;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.ui.BasePage;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PaymentProcessPageConfig;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentProcessPage extends BasePage implements PaymentSubject {
	private final String Tag = "PaymentProcessPage";
	private PaymentProcessPageConfig _config;
	private PaymentObserver mObserver;
	private TextView textTitle;
	private LinearLayout bottom;
	private int titleHeight = 0;
	LinearLayout.LayoutParams tipsLayoutParams;
	LinearLayout.LayoutParams bottomParams;
	
	/**
	 * Sets the identifiers the base page uses for logging and for the pageId that call compares
	 * against PaymentQueryStore.currentPageId.
	 */
	public PaymentProcessPage() {
		super();
		super.BASE_TAG = "PaymentProcessPage";
		super.pageId = 10003;
	}

	/**
	 * Parses the page config only on the first call and reuses it afterwards; config_file is
	 * already set here because field initializers run before the constructor body.
	 */
	@Override
	protected View initLayout(Context context) {
		if (_config == null) {
			_config = PaymentProcessPageConfig
					.prase(BaseWidgetCtrl.readConfigJson(this.config_file));
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				_config.pageRoot.params.width, _config.pageRoot.params.height);
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(lp);
		rootLayout.setGravity(_config.pageRoot.gravity);
		rootLayout.setOrientation(_config.pageRoot.orientation);
		rootLayout.addView(getContentHeader(context));
		rootLayout.addView(getBottomPart(context));
		// Starts a 30-step countdown with 1000 ms per step, but only if the header has already
		// assigned textTitle, so it must come after getContentHeader.
		startCountDown(30, 1000);
		return rootLayout;
	}

	@Override
	protected void initData(Context context) {
	}

	@Override
	protected void initListener(Context context) {
	}

	/**
	 * Builds the upper block: a processing header followed by a multi-line tips text, inside a box
	 * whose height is fixed from the orientation plus the header's own height.
	 */
	private LinearLayout getContentHeader(final Context context) {
		final LinearLayout root = new LinearLayout(context);
		root.setOrientation(_config.contentRoot.orientation);
		root.setGravity(_config.contentRoot.gravity);
		root.setBackgroundDrawable(Drawables.background());

		// The base height is scaled from 180 in landscape or 240 in portrait;
		// onConfigurationChanged repeats this same choice.
		int tipsHeight = 0;
		if (baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tipsHeight = PageUtil.countIntByScreen(180, screenWidth);
		} else {
			tipsHeight = PageUtil.countIntByScreen(240, screenWidth);
		}

		String title = LocalizedStrings.get("progressText");
		View titleview = null;
		// SMS payments use the SMS-specific progress text when it is non-empty, and the header
		// built by this class, which is the one that sets textTitle; other types use the
		// PageSectionComponent header and the default text.
		if (CommonPayPage.getSelectedType().getName()
				.equalsIgnoreCase(PaymentType.SMS.getName())) {
			title = !TextUtils.isEmpty(LocalizedStrings
					.get("smsProgressText")) ? LocalizedStrings
					.get("smsProgressText") : title;
			titleview = getProcessingHeader(context,
					_config.processingHeader, title);
		} else {
			titleview = PageSectionComponent.getProcessingHeader(context,
					_config.processingHeader, title);
		}
		// Measuring with a zero spec in both directions asks for the unconstrained natural height;
		// it is stored so that a later orientation change can add it without measuring again.
		titleview.measure(0, 0);
		titleHeight = titleview.getMeasuredHeight();

		int viewheight = tipsHeight + titleHeight;

		// Kept as a field so that onConfigurationChanged can change its height in place.
		tipsLayoutParams = new LinearLayout.LayoutParams(
				_config.tipsLayout.params.width, viewheight);
		LinearLayout tipsLayout = new LinearLayout(context);
		tipsLayout.setOrientation(_config.tipsLayout.orientation);
		tipsLayout.setLayoutParams(tipsLayoutParams);
		tipsLayout.setGravity(_config.tipsLayout.gravity);
		tipsLayout.addView(titleview);

		LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(
				_config.textTips.params.width, _config.textTips.params.height);
		textlp.setMargins(
				PageUtil.countIntByScreen(_config.textTips.params.marginLeft,
						screenWidth),
				PageUtil.countIntByScreen(_config.textTips.params.marginTop,
						screenWidth),
				PageUtil.countIntByScreen(_config.textTips.params.marginRight,
						screenWidth),
				PageUtil.countIntByScreen(_config.textTips.params.marginBottom,
						screenWidth));
		TextView textPrompt = new TextView(context);
		textPrompt.setLayoutParams(textlp);
		textPrompt.setSingleLine(false);
		textPrompt.setText(LocalizedStrings.get("progressContentTips"));
		textPrompt.setGravity(_config.textTips.gravity);
		textPrompt.setTextColor(_config.textTips.textColor);
		textPrompt.setTextSize(_config.textTips.textSize);
		// Compact devices get 1.2 times line spacing for the tips text.
		if (DeviceUtil.isCompact()) {
			textPrompt.setLineSpacing(1.0f, 1.2f);
		}
		tipsLayout.addView(textPrompt);
		root.addView(tipsLayout);
		return root;
	}

	/**
	 * Builds the button row, lying horizontally in landscape and stacked vertically in portrait,
	 * and sizes it to its measured children.
	 */
	private LinearLayout getBottomPart(final Context context) {
		bottomParams = new LinearLayout.LayoutParams(
				_config.bottom.params.width, _config.bottom.params.height);
		bottomParams
				.setMargins(
						PageUtil.countIntByScreen(
								_config.bottom.params.marginLeft, screenWidth),
						PageUtil.countIntByScreen(
								_config.bottom.params.marginTop, screenWidth),
						PageUtil.countIntByScreen(
								_config.bottom.params.marginRight, screenWidth),
						PageUtil.countIntByScreen(
								_config.bottom.params.marginBottom, screenWidth));
		bottom = new LinearLayout(context);
		bottom.setLayoutParams(bottomParams);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottom.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			bottom.setOrientation(LinearLayout.VERTICAL);
		}
		bottom.setGravity(Gravity.CENTER);

		StateListDrawable enquiryBg = null;
		GradientDrawable enquiryNormalDrawable, enquiryPressDrawable;
		// Each button gets a pressed-state background made of two rounded rectangles whose corner
		// radius is scaled from 33.
		enquiryNormalDrawable = Drawables.roundRect(Colors.buttonColor,
				PageUtil.countIntByScreen(33, screenWidth));
		enquiryPressDrawable = Drawables.roundRect(0xffeb9307,
				PageUtil.countIntByScreen(33, screenWidth));
		enquiryBg = Drawables.pressedStateDrawable(enquiryNormalDrawable,
				enquiryPressDrawable);

		StateListDrawable toGameBg = null;
		GradientDrawable toGameNormalDrawable, toGamePressDrawable;
		toGameNormalDrawable = Drawables.roundRect(0xff79bc1a,
				PageUtil.countIntByScreen(33, screenWidth));
		toGamePressDrawable = Drawables.roundRect(0xff69a417,
				PageUtil.countIntByScreen(33, screenWidth));
		toGameBg = Drawables.pressedStateDrawable(toGameNormalDrawable,
				toGamePressDrawable);

		LinearLayout.LayoutParams enquirylp = new LinearLayout.LayoutParams(
				_config.enquiryBtn.params.width,
				PageUtil.countIntByScreen(_config.enquiryBtn.params.height,
						screenWidth));
		enquirylp.setMargins(
				PageUtil.countIntByScreen(_config.enquiryBtn.params.marginLeft,
						screenWidth),
				PageUtil.countIntByScreen(_config.enquiryBtn.params.marginTop,
						screenWidth),
				PageUtil.countIntByScreen(_config.enquiryBtn.params.marginRight,
						screenWidth),
				PageUtil.countIntByScreen(
						_config.enquiryBtn.params.marginBottom, screenWidth));
		enquirylp.weight = _config.enquiryBtn.params.weight;
		Button btnEnquiry = new Button(context);
		btnEnquiry.setLayoutParams(enquirylp);
		btnEnquiry.setText(LocalizedStrings.get("enquiryBtnTxt"));
		btnEnquiry.setBackgroundDrawable(enquiryBg);
		btnEnquiry.setTextColor(_config.enquiryBtn.textColor);
		btnEnquiry.setTextSize(_config.enquiryBtn.textSize);
		btnEnquiry.measure(0, 0);

		// The button height becomes the larger of its natural height and a scaled minimum of 60;
		// the params object is already attached, so the new height applies on the next layout
		// pass.
		int enqiryheight = btnEnquiry.getMeasuredHeight();
		int horienquiryHeight = PageUtil.countIntByScreen(60, screenWidth);
		enquirylp.height = enqiryheight > horienquiryHeight ? enqiryheight
				: horienquiryHeight;

		// The store scan runs through TaskRunner, while the toast is shown right away on the click
		// thread whatever the scan finds.
		btnEnquiry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskRunner.execute(new Runnable() {
					public void run() {
						Logs.trace(Tag + ": check Status click");
						// Only queue the order again if it is not already in the query store
						String key = "";
						// Matches each entry's first key against trade_id without regard to case;
						// every entry is expected to hold at least one key, as the maps built by
						// addToQueryStore hold exactly one.
						for (int i = 0; i < PaymentQueryStore.queries.size(); i++) {
							HashMap<String, JSONObject> map = PaymentQueryStore.queries
									.get(i);
							String storedKey = map.keySet().iterator().next();
							if (storedKey.equalsIgnoreCase(getData().getString(
									"trade_id"))) {
								key = storedKey;
								break;
							}
						}
						// An empty key means no match was found, so the order is appended and a
						// query is requested; a match leaves the store unchanged.
						if ("".equalsIgnoreCase(key)) {
							addToQueryStore();
						}
					};
				});

				Toast.makeText(baseContext,
						LocalizedStrings.get("orderQueryingToast"),
						Toast.LENGTH_SHORT).show();
			}
		});

		LinearLayout.LayoutParams togamelp = new LinearLayout.LayoutParams(
				_config.backToGameBtn.params.width, PageUtil.countIntByScreen(
						_config.backToGameBtn.params.height, screenWidth));
		togamelp.weight = _config.backToGameBtn.params.weight;
		togamelp.setMargins(
				PageUtil.countIntByScreen(
						_config.backToGameBtn.params.marginLeft, screenWidth),
				PageUtil.countIntByScreen(_config.backToGameBtn.params.marginTop,
						screenWidth),
				PageUtil.countIntByScreen(
						_config.backToGameBtn.params.marginRight, screenWidth),
				PageUtil.countIntByScreen(
						_config.backToGameBtn.params.marginBottom, screenWidth));
		Button btnToGame = new Button(context);
		btnToGame.setText(LocalizedStrings.get("backToGameBtnTxt"));
		btnToGame.setBackgroundDrawable(toGameBg);
		btnToGame.setTextColor(_config.backToGameBtn.textColor);
		btnToGame.setTextSize(_config.backToGameBtn.textSize);
		btnToGame.setLayoutParams(togamelp);
		btnToGame.measure(0, 0);
		int togameheight = btnToGame.getMeasuredHeight();
		int horigameHeight = PageUtil.countIntByScreen(60, screenWidth);
		// Uses the same minimum height rule as the enquiry button.
		togamelp.height = togameheight > horigameHeight ? togameheight
				: horigameHeight;
		btnToGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logs.trace(Tag + ": backToGame click");
				// Leaves with false, while back and close use true.
				exitSDK(false);
			}
		});

		// The back-to-game button is added first, so it sits left of or above the enquiry button.
		bottom.addView(btnToGame);
		bottom.addView(btnEnquiry);

		// The row height is fixed to the children's measured size after both buttons are added;
		// onConfigurationChanged repeats these steps.
		bottom.measure(0, 0);
		bottomParams.height = bottom.getMeasuredHeight();
		bottom.setLayoutParams(bottomParams);
		return bottom;
	}

	Dialog dialog = null;

	@Override
	protected void setTitleText(TextView textTitle) {
		textTitle.setText(LocalizedStrings.get("payProgressPageTitle"));
	}

	@Override
	public void onStart() {
		super.onStart();
		Logs.d(Tag, "get in result query!");
		// The observer must exist before addToQueryStore, because needQuery does nothing while
		// mObserver is null.
		mObserver = new QueryObserver();
		// Appends without checking for an existing entry; only the enquiry click checks for a
		// duplicate first.
		addToQueryStore();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears ownership so the store no longer points at a stopped page.
		PaymentQueryStore.owner = null;
	}
	
	/**
	 * Wraps the order as a one-entry map keyed by trade_id, holding isQuery set to false plus the
	 * order id, time and ext_info, then appends it to the shared list, claims ownership and asks
	 * the observer to query.
	 */
	private void addToQueryStore() {
		try {
			HashMap<String, JSONObject> query = new HashMap<String, JSONObject>();
			JSONObject queryObj = new JSONObject();
			queryObj.put("isQuery", false);
			queryObj.put("orderId", getData().getString("trade_id"));
			queryObj.put("order_time", getData().getString("order_time"));
			queryObj.put("ext_info", getData().getString("ext_info"));
			query.put(getData().getString("trade_id"), queryObj);
			PaymentQueryStore.queries.add(query);
			PaymentQueryStore.owner = this;
			needQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		Logs.trace(Tag + ":onBackPressed");
		exitSDK(true);
		return true;
	}

	@Override
	public boolean onCloseBtnClick() {
		Logs.trace(Tag + ":onCloseBtnClick");
		exitSDK(true);
		return true;
	}

	// Decrements the number shown in the title once per delay and exits the SDK at zero
	private void startCountDown(final int second, final int time) {
		// Each step waits `time` ms, then swaps the old number for the new one in the title text
		// and schedules the next step; starting at 30, the step with second 1 shows 0, and the
		// step with second 0 exits, so the exit comes after 31 delays of about 31 s in all.
		try {
			if (textTitle != null) {
				textTitle.postDelayed(new Runnable() {
					@Override
					public void run() {
						int nextSecond = second;
						if (nextSecond > 0) {
							nextSecond = nextSecond - 1;
							// String.replace changes every occurrence of the old number in the
							// title, not just the first.
							String countDownText = textTitle.getText().toString()
									.replace(second + "", nextSecond + "");
							textTitle.setText(countDownText);
							startCountDown(nextSecond, time);
						} else {
							exitSDK(false);
						}
					}
				}, time);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the processing header: an icon and a title inside a RelativeLayout whose height is
	 * set to its measured content, and it stores the title in the textTitle field that the
	 * countdown updates.
	 */
	public View getProcessingHeader(Context context,
			ContentHeaderConfig.ProcessingHeaderConfig config, String title) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();
		// Scales by the shorter display side, so the sizes stay the same in both orientations; for
		// a 1080 by 1920 display, windowWidth is 1080.
		int windowWidth = width > height ? height : width;

		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				config.headerContentlayout.params.width,
				config.headerContentlayout.params.height);
		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(headerParams);
		root.setPadding(PageUtil.countIntByScreen(
				config.headerContentlayout.paddingLeft, windowWidth), PageUtil
				.countIntByScreen(config.headerContentlayout.paddingTop,
						windowWidth), PageUtil.countIntByScreen(
				config.headerContentlayout.paddingRight, windowWidth), PageUtil
				.countIntByScreen(config.headerContentlayout.paddingBottom,
						windowWidth));
		root.setGravity(config.headerContentlayout.gravity);

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				config.content.params.width, config.content.params.height);
		// Config rules are optional, and when present each is added to the content's
		// RelativeLayout params.
		if (config.content.rule != null) {
			for (int i = 0; i < config.content.rule.length; i++) {
				contentLayoutParams.addRule(config.content.rule[i]);
			}
		}
		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(contentLayoutParams);
		content.setOrientation(config.content.orientation);
		content.setGravity(config.content.gravity);

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				PageUtil.countIntByScreen(config.iconImg.params.width,
						windowWidth), PageUtil.countIntByScreen(
						config.iconImg.params.height, windowWidth));
		ImageView image = new ImageView(context);
		image.setLayoutParams(imageLayoutParams);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Drawable img = PageSectionComponent.getDrawable(context,
				"uc.9game.process.png");
		image.setImageDrawable(img);
		Drawables.attach(image);

		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				config.textTitle.params.width, config.textTitle.params.height);
		textLayoutParams.setMargins(PageUtil.countIntByScreen(
				config.textTitle.params.marginLeft, windowWidth), PageUtil
				.countIntByScreen(config.textTitle.params.marginTop,
						windowWidth), PageUtil.countIntByScreen(
				config.textTitle.params.marginRight, windowWidth), PageUtil
				.countIntByScreen(config.textTitle.params.marginBottom,
						windowWidth));
		textTitle = new TextView(context);
		textTitle.setText(title);
		textTitle.setTextColor(config.textTitle.textColor);
		textTitle.setTextSize(config.textTitle.textSize);
		textTitle.setLayoutParams(textLayoutParams);

		// Compact devices put the title above or before the icon, and other devices put the icon
		// first.
		if (!DeviceUtil.isCompact()) {
			content.addView(image);
			content.addView(textTitle);
		} else {
			content.addView(textTitle);
			content.addView(image);
		}

		root.addView(content);
		root.measure(0, 0);
		int headerheight = root.getMeasuredHeight();
		headerParams.height = headerheight;
		root.setLayoutParams(headerParams);
		return root;
	}

	@Override
	public void onConfigurationChanged(Context context) {
		try {
			int h = 0;
			if (baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				h = PageUtil.countIntByScreen(180, screenWidth);
			} else {
				h = PageUtil.countIntByScreen(240, screenWidth);
			}
			int totalheight = h + titleHeight;
			tipsLayoutParams.height = totalheight;
			// Flips whatever orientation the row currently has rather than reading the new
			// configuration.
			if (bottom.getOrientation() == LinearLayout.VERTICAL) {
				bottom.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				bottom.setOrientation(LinearLayout.VERTICAL);
			}
			bottom.measure(0, 0);
			bottomParams.height = bottom.getMeasuredHeight();
			bottom.setLayoutParams(bottomParams);
		} catch (Exception e) {
			Logs.e(Tag, "onConfigurationChanged err:"+e.getMessage(), 6076);
		}
		Logs.trace(Tag + ":onConfigurationChanged");
	}

	/**
	 * Both observer hooks do nothing; the observer is created in onStart instead.
	 */
	@Override
	public void RegisterSubObserver(PaymentObserver o) {

	}

	@Override
	public void RemoveSubObserver(PaymentObserver o) {

	}

	@Override
	public void call(Object... objects) {
		if (objects.length > 0) {
			int code = Integer.valueOf(objects[0].toString());
			// The same check runs whether the SDK activity is in the foreground or, failing that,
			// in the background; only the background branch catches exceptions.
			if (PageUtil.isSDKActivity(baseContext)) {
				if (PaymentQueryStore.currentPageId == pageId) {
					if (getData().getString("trade_id").equalsIgnoreCase(
							objects[1].toString())) {
						startPage(code, getData(), pageId);
					}
				}
			} else {
				try {
					if (PageUtil.isSDKActivityBackground(baseContext)) {
						if (PaymentQueryStore.currentPageId == pageId) {
							if (getData().getString("trade_id")
									.equalsIgnoreCase(objects[1].toString())) {
								startPage(code, getData(), pageId);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void needQuery() {
		if (null != mObserver) {
			mObserver.needQuery();
		}
	}

	/**
	 * The asset read by initLayout the first time _config is needed.
	 */
	private String config_file = "PaymentProcessPage.json";
}
