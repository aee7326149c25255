package com.brivovia.payment.ui.page;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.entity.PaymentType;

import java.util.ArrayList;
import java.util.List;

public class PayTypeFilter {

	/**
	 * The pay types this device can use for the product, in the order they are offered: the test
	 * channel in debug mode, Google Play when its billing is available, SMS when the SIM's operator
	 * is known, WAP when the network is up.
	 */
	public static List<PaymentType> newFilterPayType(Context context, Product product, boolean googleAvailable) {
		List<PaymentType> types = new ArrayList<PaymentType>();
		if (GlobalState.debugMode) {
			types.add(PaymentType.NINEGAMETEST);
		}
		if (googleAvailable) {
			types.add(PaymentType.GOOGLEPLAY);
		}
		if (!TextUtils.isEmpty(GlobalState.operator)) {
			types.add(PaymentType.SMS);
		}
		if (NetworkUtil.isNetworkAvailable(context)) {
			types.add(PaymentType.WAP);
		}
		return types;
	}
}
