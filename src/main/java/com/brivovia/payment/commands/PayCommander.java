/*
 * Opens the payment dialog for a Pay command. call refuses every command until the SDK is
 * initialized, returning status -1 and reporting error 4095; for Pay it turns tracing on and hands
 * off to startPay. startPay registers the listener, applies debug mode and resolves an optional
 * product id against the product repository. It then passes the annotated params to
 * enterSdkPayDialog, which asks the host through the dispatcher's callback listener to launch the
 * pay screen.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.utils.TraceRecord;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.order.ProductRepository;

import java.util.List;

public class PayCommander implements ICall {

    /**
     * Adds the source and work type 1 directly to the caller's bundle before wrapping it in the
     * intent, so those keys also appear in the caller's bundle. Callback code 0 matches the
     * country-setup launch.
     */
    public static void enterSdkPayDialog(Bundle params) {
        Intent intent = new Intent();
        params.putString("from", "core");
        params.putInt("activity_work_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", params);
        Bundle callbackData = new Bundle();
        callbackData.putParcelable("intent", intent);
        CoreDispatcher.getInstance().getCallbackListener().callback(0, callbackData);
    }

    private static final String logTag = "PayCommander";

    /**
     * Returns null on every path; failures reach the caller only through the pay listener.
     */
    private Bundle startPay(Activity activity, Bundle params, SDKCallbackListener listener) {
        UCCallbackListenersSets.setPayListener(listener);

        // Debug mode is overridden only when the key is present; otherwise the value set at init
        // stays.
        if (params.containsKey("debug_mode")) {
            GlobalState.debugMode = params.getBoolean("debug_mode");
        }

        if (params.containsKey("cp_order_id")) {
            String cpOrderId = params.getString("cp_order_id");
            Logs.d(logTag, cpOrderId);
        }

        // No product_id key, or an empty id, opens the product list. A matching id preselects that
        // product. An unknown id or an empty repository sends an error to the pay listener and
        // opens no dialog; with no listener the error is only logged.
        if (!params.containsKey("product_id")) {
            GlobalState.uiOptions.put("show_product_list", true);
        } else {
            List<Product> productList = ProductRepository.getProducts();
            // The repository is checked before the id, so when no products exist even an empty
            // product_id fails here with 4099.
            if (productList == null || productList.size() <= 0) {
                Logs.e(logTag, "Start pay failure for no product list available",
                        6013);
                if (listener != null) {
                    UCCallbackListenersSets.getPayListener().onErrorResponse(
                            new SDKError("no product available",
                                    4099)
                    );
                }
                return null;
            }

            Product product = null;
            String productId = params.getString("product_id");
            if (!TextUtils.isEmpty(productId)) {
                for (int i = 0; i < productList.size(); i++) {
                    // Ids match case-insensitively and the first match wins, so with duplicate ids
                    // the earlier product is used.
                    if (productId.equalsIgnoreCase(productList.get(i).getId())) {
                        product = productList.get(i);
                        break;
                    }
                }

                if (product == null) {
                    Logs.e(logTag, "Start Pay Fail For Invalid Product",
                            6013);
                    if (listener != null) {
                        UCCallbackListenersSets.getPayListener().onErrorResponse(
                                new SDKError("productId invalid",
                                        4099)
                        );
                    }
                    return null;
                }

                GlobalState.uiOptions.put("show_product_list", false);
                // The matched product travels to the dialog inside params under productInfo.
                params.putSerializable("productInfo", product);
            } else {
                GlobalState.uiOptions.put("show_product_list", true);
            }
        }
        enterSdkPayDialog(params);
        return null;
    }

    @Override
    public Bundle call(Commands c, Bundle params, Activity activity, SDKCallbackListener listener) {
        Bundle bundle = new Bundle();
        if (!GlobalState.initialized) {
            Log.w("pay", "尚未初始化，不能调用支付功能");
            if (listener != null) {
                listener.onErrorResponse(
                        new SDKError("Has not been initialized",
                                4095)
                );
            }

            bundle.putInt("status", -1);
            return bundle;
        }

        switch (c) {
            case Pay:
                // Tracing is switched on before startPay, so it stays on even when startPay
                // rejects the product.
                TraceRecord.SEND = true;
                bundle = startPay(activity, params, listener);
                break;
            default:
                // Other commands return null rather than a status bundle.
                bundle = null;
                break;
        }

        return bundle;
    }
}
