package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ServiceManager;
import com.brivovia.payment.lib.util.TaskRunner;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.bridge.BackPageView;
import com.brivovia.payment.sdk.bridge.BridgeChromeClient;
import com.brivovia.payment.sdk.bridge.WebViewSetup;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.ResponseData;
import com.brivovia.payment.sdk.entity.ServerResponse;
import com.brivovia.payment.sdk.entity.WapOrderResponse;
import com.brivovia.payment.sdk.google.GooglePlayAPI;
import com.brivovia.payment.sdk.order.OperatorOrder;
import com.brivovia.payment.sdk.order.WapOrderCreator;
import com.brivovia.payment.sdk.service.data.OrderDatabase;
import com.brivovia.payment.sdk.service.data.OrderRecord;
import com.brivovia.payment.sms.SmsPermissionHelper;
import com.brivovia.payment.ui.BasePage;

import org.json.JSONObject;

/**
 * Base of the pages that pay for a product. Once the user confirms, mABSCallBack pays with the
 * selected type: SMS through an operator order, WAP through the order's pay site, Google Play
 * through its billing. An order the server does not make brings up the retry dialog.
 */
public abstract class CommonPayPage extends BasePage {
	private static final String TAG = "CommonPayPage";

	protected Product info;
	protected static PaymentType selectedType;
	protected ABSCallBack mABSCallBack;
	protected Dialog SMSOrderCreateDialog;
	/** The WAP pay site while it shows. */
	protected PayWebView page;

	public static PaymentType getSelectedType() {
		return selectedType;
	}

	protected abstract void SMSOrderCreate(Context context);

	protected abstract void onRetryDialogCancelled();

	@Override
	protected void initData(Context context) {
		info = (Product) getData().getSerializable("productInfo");
	}

	@Override
	protected void initListener(final Context context) {
		mABSCallBack = new ABSCallBack() {
			@Override
			public void call(Object... args) {
				if (selectedType == PaymentType.SMS) {
					SMSOrderCreate(context);
				} else if (selectedType == PaymentType.WAP) {
					createWapOrder();
				} else if (selectedType == PaymentType.GOOGLEPLAY) {
					payByGooglePlay();
				} else {
					Logs.e(TAG, "no way to pay with " + selectedType, 6060);
				}
			}
		};
	}

	protected String getStringResource(String key) {
		return LocalizedStrings.get(key);
	}

	public GooglePlayAPI getGooglePlayAPI() {
		return GooglePlayAPI.getInstance();
	}

	/**
	 * Makes an operator order and sends its SMS once SEND_SMS is granted, then shows the process
	 * page.
	 */
	protected void requestSendSMSPermission() {
		showProgressDialog(LocalizedStrings.get("progressText"));
		TaskRunner.execute(() -> {
			ServerResponse order = OperatorOrder.create(info.getName(), info.getId(),
					ProductType.of(info.getType()), info.getPrice(), info.getRate(), extra("cp_order_id"),
					extra("notify_url"), extra("back_url"), info.getCurrencyId(), extra("attach_info"));
			onOrder(order, this::requestSendSMSPermission, rsp -> {
				SmsPermissionHelper.sendSmsWithPermission(rsp.getSms_number(), rsp.getSms_content(), null, null);
				startPage(10003, orderData(rsp), pageId);
			});
		});
	}

	/**
	 * Makes a WAP order (Google Play's orders are WAP orders of their own pay type).
	 */
	private WapOrderResponse wapOrder(PaymentType type) {
		return WapOrderCreator.createOrder(type, info.getName(), info.getId(), ProductType.of(info.getType()),
				info.getPrice(), info.getRate(), extra("cp_order_id"), extra("notify_url"), extra("back_url"),
				info.getCurrencyId(), extra("attach_info"));
	}

	private void createWapOrder() {
		showProgressDialog(LocalizedStrings.get("progressText"));
		TaskRunner.execute(() -> onOrder(wapOrder(PaymentType.WAP), this::createWapOrder, rsp -> {
			page = new PayWebView(baseContext, rsp);
			WebViewSetup.configure(page);
			page.setWebChromeClient(new BridgeChromeClient(baseContext));
			page.loadUrl(rsp.getPay_url());
		}));
	}

	/**
	 * A paid purchase is recorded for the service's loops, which start again to sync and notify it,
	 * and opens the success page; an unpaid one opens the fail page with Google's tips.
	 */
	private void payByGooglePlay() {
		showProgressDialog(LocalizedStrings.get("progressText"));
		TaskRunner.execute(() -> onOrder(wapOrder(PaymentType.GOOGLEPLAY), this::payByGooglePlay,
				rsp -> getGooglePlayAPI().purchase((Activity) baseContext, info.getId(), rsp.getTrade_id(),
						new ABSCallBack() {
							@Override
							public void call(Object... result) {
								Bundle data = orderData(rsp);
								if (Boolean.TRUE.equals(result[0]) && recordGoogleOrder(rsp, result)) {
									data.putString("fromGP", "GP");
									startPage(10007, data, pageId);
								} else {
									data.putString("ErrFrom", "Google");
									startPage(10008, data, pageId);
								}
							}
						})));
	}

	private boolean recordGoogleOrder(ResponseData rsp, Object[] result) {
		try {
			OrderRecord record = new OrderRecord();
			record.tradeId = rsp.getTrade_id();
			record.gwOrderId = (String) result[1];
			record.gwResult = (String) result[2];
			JSONObject notify = new JSONObject();
			notify.put("trade_id", rsp.getTrade_id());
			notify.put("ext_info", rsp.getExt_info());
			notify.put("order_status", "paid");
			record.notifyData = notify.toString();
			OrderDatabase.save(baseContext, record);
			ServiceManager.startServices(baseContext);
			return true;
		} catch (Exception e) {
			Logs.e(TAG, "can't record google order " + rsp.getTrade_id() + ": " + e.getMessage(), 6061);
			return false;
		}
	}

	/**
	 * Back on the main thread: an order the server made goes on to next, any other answer brings up
	 * the retry dialog, whose Retry runs again and whose Cancel goes to onRetryDialogCancelled.
	 */
	private void onOrder(final ServerResponse order, final Runnable again, final OrderStep next) {
		((Activity) baseContext).runOnUiThread(() -> {
			dismissProgressDialogSafety();
			if (order != null && "ok".equalsIgnoreCase(order.getStatus()) && order.getRsp_data() != null) {
				next.run(order.getRsp_data());
				return;
			}
			PaymentFailDialog.getInstance().showRetryDialog((Activity) baseContext, new ABSCallBack() {
				@Override
				public void call(Object... args) {
					again.run();
				}
			}, new ABSCallBack() {
				@Override
				public void call(Object... args) {
					onRetryDialogCancelled();
				}
			});
		});
	}

	private interface OrderStep {
		void run(ResponseData rsp);
	}

	/** What the game passed with Pay under that key, or null. */
	private String extra(String key) {
		return getData().getString(key);
	}

	/** The page data for the pages that follow an order. */
	private Bundle orderData(ResponseData rsp) {
		Bundle data = new Bundle(getData());
		data.putSerializable("productInfo", info);
		data.putString("trade_id", rsp.getTrade_id());
		data.putString("order_time", rsp.getOrder_time());
		data.putString("ext_info", rsp.getExt_info());
		return data;
	}

	/**
	 * The WAP pay site, full screen; reaching its back page opens the process page once.
	 */
	class PayWebView extends WebView implements BackPageView {
		private final ResponseData order;
		private final Dialog dialog;

		PayWebView(Context context, ResponseData order) {
			super(context);
			this.order = order;
			dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
			dialog.setContentView(this);
			dialog.show();
		}

		@Override
		public void onBackPage(WebView view) {
			if (page == this) {
				page = null;
				dialog.dismiss();
				startPage(10003, orderData(order), pageId);
			}
		}
	}
}
