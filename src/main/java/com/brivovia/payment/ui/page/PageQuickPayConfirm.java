/*
 * Asks the user to confirm a quick purchase. On start, it filters the available payment types,
 * takes the first usable one, and shows a confirm dialog describing the product. Confirming passes
 * control to the shared callback, while cancelling opens page 10000 with the same data bundle. The
 * message reads the product that initLayout loads from the page's data bundle into info, and the
 * selectedType chosen just before the dialog opens. The dialog is built once and reused, with its
 * message rebuilt on every show.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.ConfirmDialog;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.util.text.LangMap;
import com.brivovia.payment.lib.util.text.SpanBuilder;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PageQuickPayConfirmConfig;

import java.util.ArrayList;
import java.util.List;

public class PageQuickPayConfirm extends CommonPayPage {
	private static String Tag = "QuickPayConfirmPage";
	private String config_file = "PageQuickPayConfirm.json";
	private PageQuickPayConfirmConfig _config;

	private LinearLayout pageRoot;

	public PageQuickPayConfirm() {
		this.BASE_TAG = Tag;
		this.pageId = 10002;
	}

	/**
	 * Drops NINEGAMETEST from the filtered list and selects the first remaining type. For example,
	 * [NINEGAMETEST, SMS] selects SMS. An empty result shows the unavailable dialog instead.
	 */
	private void autoSelectPayTypeController(Context context) {
		boolean googlePlayAvailable;
		try {
			googlePlayAvailable = this.getGooglePlayAPI().isAvailable();
		} catch (Exception e) {
			// If the availability check throws, filtering proceeds as though Google Play were
			// present.
			googlePlayAvailable = true;
		}
		List<PaymentType> targetTypes = PayTypeFilter.newFilterPayType(context, info, googlePlayAvailable);
		List<PaymentType> finalFilterTypes = new ArrayList<PaymentType>();
		for (int i = 0; i < targetTypes.size(); i++) {
			if (targetTypes.get(i) != PaymentType.NINEGAMETEST) {
				finalFilterTypes.add(targetTypes.get(i));
			}
		}
		if (finalFilterTypes.size() > 0) {
			selectedType = finalFilterTypes.get(0);
			this.showQuickPayConfirmDialog(context);
			Logs.event(Tag,"Show Paypage");
		} else {
			Logs.event(Tag,"Quick Pay","pt=Unavailable");
			// baseContext must be an Activity here, or the cast throws.
			PaymentFailDialog.getInstance().showPaymentUnAvailableDialog((Activity) baseContext, BASE_TAG, screenWidth);
		}
	}

	@Override
	protected void SMSOrderCreate(Context context) {
		// Creating an SMS order on this page only requests the send-SMS permission.
		this.requestSendSMSPermission();
	}

	/**
	 * Joins six segments in a fixed order: tips, amount, currency, name, note, confirm. Every
	 * segment gets the same screen-scaled size 25. For product type 2 the text reads "1 <currency>
	 * = <rate> <name>" followed by quickDialogTips5; for example, rate 100 and name Gems gives "1
	 * X = 100 Gems". Other types show price, currency, tips2 and name.
	 */
	private SpannableStringBuilder getQuickPayConfirmDialogMsg() {
		SpanBuilder.Segment tipsSeg = new SpanBuilder.Segment();
		tipsSeg.styles = new CharacterStyle[] { SpanBuilder.sizeSpan(PageUtil.countIntByScreen(25, screenWidth)), };
		boolean isIndia = GlobalState.localeInfo.getCountry().equalsIgnoreCase("IN");
		if (info.getType() == 2) {
			tipsSeg.text = "    " + this.getStringResource("quickDialogTips4") + " ";
		} else {
			tipsSeg.text = "    " + this.getStringResource("quickDialogTips1") + " ";
		}
		// For India, trimming removes both the four-space indent and the trailing space.
		if (isIndia)
			tipsSeg.text = tipsSeg.text.trim();

		SpanBuilder.Segment amountSeg = new SpanBuilder.Segment();
		// Amount and name share the orange colour so the figures stand out from the plain text.
		amountSeg.styles = new CharacterStyle[] { SpanBuilder.colorSpan(0xffff720c), SpanBuilder.sizeSpan(PageUtil.countIntByScreen(25, screenWidth)), };
		if (info.getType() == 2) {
			amountSeg.text = "1";
		} else {
			amountSeg.text = info.getPrice();

		}

		SpanBuilder.Segment currencySeg = new SpanBuilder.Segment();
		currencySeg.styles = new CharacterStyle[] { SpanBuilder.sizeSpan(PageUtil.countIntByScreen(25, screenWidth)), };
		// In Arabic, type 2 uses a localized connector string in place of "=".
		if (info.getType() == 2) {
			if (!LangMap.isArabic())
				currencySeg.text = " " + info.getCurrencyId() + " = ";
			else
				currencySeg.text = " " + info.getCurrencyId() + " \u064a\u0633\u0627\u0648\u064a ";
		} else {
			// In India, type 2 is skipped here, and "Rs" replaces the product's currency id.
			if (isIndia)
				currencySeg.text = " Rs " + this.getStringResource("quickDialogTips2") + " ";
			else
				currencySeg.text = " " + info.getCurrencyId() + this.getStringResource("quickDialogTips2") + " ";
		}

		SpanBuilder.Segment nameSeg = new SpanBuilder.Segment();
		nameSeg.styles = new CharacterStyle[] { SpanBuilder.colorSpan(0xffff720c), SpanBuilder.sizeSpan(PageUtil.countIntByScreen(25, screenWidth)), };
		if (info.getType() == 2) {
			nameSeg.text = info.getRate() + " " + info.getName();
		} else {
			nameSeg.text = info.getName();
		}

		SpanBuilder.Segment noteSeg = new SpanBuilder.Segment();
		noteSeg.styles = new CharacterStyle[] { SpanBuilder.sizeSpan(PageUtil.countIntByScreen(25, screenWidth)), };
		if (info.getType() == 2) {
			noteSeg.text = this.getStringResource("quickDialogTips5") + "\n\n";
		} else {
			noteSeg.text = "\n\n";
		}

		SpanBuilder.Segment confirmSeg = new SpanBuilder.Segment();
		confirmSeg.styles = new CharacterStyle[] { SpanBuilder.sizeSpan(PageUtil.countIntByScreen(25, screenWidth)), };
		if (isIndia) {
			String smsTips = this.getStringResource("quickDialogTips6");
			// SMS wording is used only when that resource is non-empty and the selected type
			// matches SMS by name; otherwise quickDialogTips3 is used.
			if (!TextUtils.isEmpty(smsTips) && this.selectedType.getName().equals(PaymentType.SMS.getName())) {
				confirmSeg.text = smsTips;
			} else {
				confirmSeg.text = this.getStringResource("quickDialogTips3");
			}
		} else {
			confirmSeg.text = "    " + this.getStringResource("quickDialogTips3");
		}

		SpanBuilder.Segment[] segments = { tipsSeg, amountSeg, currencySeg, nameSeg, noteSeg, confirmSeg };
		return SpanBuilder.build(segments);
	}

	private void showQuickPayConfirmDialog(Context context) {
		// The dialog and its callbacks are created only on the first call; later calls just
		// refresh the message and show it again.
		if (SMSOrderCreateDialog == null) {
			ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context, LocalizedStrings.get("quickDialogTips"), LocalizedStrings.get("quickDialogTips"), LocalizedStrings.get("quickConfirmDialogBtn"), screenWidth,
					new ABSCallBack() {

						@Override
						public void call(Object... parames) {
							try {
								Logs.event(Tag,"Confirm Pay","rs=Yes");
								if (SMSOrderCreateDialog != null) {
									if (SMSOrderCreateDialog.isShowing()) {
										SMSOrderCreateDialog.dismiss();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs even if dismissing failed, forwarding the dialog's arguments
							// unchanged.
							mABSCallBack.call(parames);

							Logs.trace("PageQuickPayConfirm:QuickPay,selectedType=" + selectedType);
						}
					});
			builder.setShowCancelButton(true);
			builder.setCancelCallBack(new ABSCallBack() {

				@Override
				public void call(Object... parames) {
					// Navigation back to page 10000 happens only while the dialog is actually
					// showing.
					if (SMSOrderCreateDialog != null) {
						if (SMSOrderCreateDialog.isShowing()) {
							try {
							    Logs.event(Tag,"Confirm Pay","rs=No");
								SMSOrderCreateDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							startPage(10000, PageQuickPayConfirm.this.getData(), 10000);
							Logs.trace("PageQuickPayConfirm:goTo Main Page");
						}
					}
				}
			});
			// Message gravity: right for Arabic, left otherwise
			if (!LangMap.isArabic()) {
				builder.setMessageGravity(Gravity.LEFT);
			} else {
				builder.setMessageGravity(Gravity.RIGHT);
			}

			// Overrides the Arabic right alignment back to left when the OS version string equals
			// "2.3.5".
			if (LangMap.isArabic() && !TextUtils.isEmpty(GlobalState.osVersion)
					&& GlobalState.osVersion.equalsIgnoreCase("2.3.5")) {
				builder.setMessageGravity(Gravity.LEFT);
			}

			SMSOrderCreateDialog = builder.create();
			// Not cancelable, so the user must pick one of the two buttons.
			SMSOrderCreateDialog.setCancelable(false);
		}

		// Set on every call so the text reflects the current info and selectedType.
		ConfirmDialog.setMessage(getQuickPayConfirmDialogMsg());
		if (!SMSOrderCreateDialog.isShowing()) {
			SMSOrderCreateDialog.show();
		}
	}

	@Override
	protected View initLayout(Context context) {
		if (_config == null) {
			// The page config is read and parsed only once, then cached in _config.
			_config = PageQuickPayConfirmConfig.prase(BaseWidgetCtrl.readConfigJson(config_file));
		}

		RelativeLayout.LayoutParams matchWrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		pageRoot = new LinearLayout(context);
		pageRoot.setLayoutParams(matchWrapParams);
		pageRoot.setGravity(Gravity.CENTER);
		pageRoot.setOrientation(LinearLayout.VERTICAL);

		Bundle data = this.getData();
		// With a null bundle the check is skipped and info keeps its earlier value; a bundle
		// without a product throws.
		if (data != null) {
			info = (Product) data.getSerializable("productInfo");

			if (info == null) {
				throw new RuntimeException("No Product Selected");
			}
		}

		// The root stays empty; the dialog carries the visible content.
		return pageRoot;
	}

	@Override
	public void onConfigurationChanged(Context context) {
		Logs.trace("PageQuickPayConfirm:onConfigurationChanged");
	}

	@Override
	public void onPagePrepare() {
		page = null;
	}

	@Override
	protected void onRetryDialogCancelled() {
		// Only a page opened from 10001 finishes when the retry dialog is cancelled.
		if (parentPage == 10001) {
			this.finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The parent root layout stays visible only when the parent page is 10001 and is hidden
		// otherwise.
		if (parentPage == 10001) {
			this.getParentRootLayout().setVisibility(View.VISIBLE);
		} else {
			this.getParentRootLayout().setVisibility(View.GONE);
		}
		// Payment type selection and the dialog rerun on every start.
		autoSelectPayTypeController(baseContext);
	}

	@Override
	protected void setTitleText(TextView barTitle) {
		 barTitle.setText(LocalizedStrings.get("productListPageTitleTxt"));
	}

}
