/*
 * Initializes the SDK from the caller's parameter bundle. call first records the activity as the
 * context for both helpers, then starts the monitoring SDK with a stored user id and permission
 * flags. It then loads strings and global settings from the bundle and decides how to finish. When
 * no country is known and none was ever chosen, it asks the host to open the country-selection
 * screen; otherwise it starts the payment bootstrap directly. The "Init" preferences file holds
 * both the generated user id and the saved country choice.
 */
package com.brivovia.payment.commands;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.template.ApmSDKInit;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.core.internal.PaymentBootstrap;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.country.CountryResolver;
import com.brivovia.payment.lib.util.ChannelUtils;
import com.brivovia.payment.lib.util.SdkInitializer;
import com.brivovia.payment.lib.permission.PermissionsManager;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import java.util.UUID;

public class InitCommander implements ICall {

    private static final String logTag = "InitCommander";

    /**
     * Overwritten on every call with the calling activity; both helpers read it, so they must run
     * after call sets it.
     */
    private Context context = null;
    private String prefsName = "Init";
    private String userIdKey = "userid";

    /**
     * Null params are only logged. Any exception during setup clears GlobalState.initialized and
     * goes to the listener as an error.
     */
    private void initSdk(Bundle params, SDKCallbackListener listener) {
        if (params != null) {
            try {
                LocalizedStrings locStrings = LocalizedStrings.getInstance(context);
                locStrings.load();

                SdkInitializer sdkInitializer = SdkInitializer.getInstance(context);
                sdkInitializer.initialize();

                Logs.d(logTag, "init sdk internal ~~~~~~~~~~~~~~");

                GlobalState.appId = params.getString("app_id");
                boolean isDebugMode = params.getBoolean("debug_mode");
                GlobalState.signKey = params.getString("private_key");
                GlobalState.debugMode = isDebugMode;
                GlobalState.publicKey = params.getString("public_key");
                GlobalState.checkedPermissionM = params.getBoolean("checked_permission_m",
                        false);
                // The permission values are looked up using the Android permission names
                // themselves as bundle keys.
                GlobalState.phoneStatePermission = params.getString(Manifest.permission.READ_PHONE_STATE);
                GlobalState.storagePermission = params.getString(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                UCCallbackListenersSets.setInitListener(listener);
                GlobalState.load(context);

                boolean launchInitialTask = false;
                // This branch runs only when GlobalState.load left no country code. With no
                // earlier choice, the country picker is requested and the bootstrap is not started
                // in this call. With an earlier choice, the saved code is restored into
                // GlobalState and CommonVars before bootstrapping.
                if (TextUtils.isEmpty(GlobalState.countryCode)) {
                    SharedPreferences preferences = context
                            .getSharedPreferences(prefsName,
                                    Context.MODE_PRIVATE);
                    boolean hadSetCountryCode = preferences.getBoolean(
                            "hadSetCountryCode", false);
                    if (!hadSetCountryCode) {
                        GlobalState.uiOptions.put("show_country_choice", true);
                        launchCountrySetup(hadSetCountryCode);
                    } else {
                        launchInitialTask = true;
                        String storedCode = preferences.getString(
                                "countryCode", "");
                        GlobalState.country = CountryResolver.fromCode(storedCode);
                        CommonVars.CTY = GlobalState.country.getCode();
                        GlobalState.uiOptions.put("show_country_choice", false);
                    }
                } else {
                    launchInitialTask = true;
                }

                if (launchInitialTask) {
                    PaymentBootstrap.start();
                }
            } catch (Exception e) {
                // Only the failure path touches the initialized flag here; success leaves it as it
                // was.
                GlobalState.initialized = false;
                Logs.e(logTag, e.getMessage(), 6011);
                if (listener != null) {
                    // The listener gets code 4096 with the exception message; with a null listener
                    // the failure is only logged under 6011.
                    listener.onErrorResponse(new SDKError("init failed: " + e.getMessage(), 4096));
                }
            }
        } else {
            Logs.e(logTag, "init paramter is null", 6012);
        }
    }

    /**
     * Builds the same intent shape as the pay dialog but with work type 0, and passes it to the
     * dispatcher's callback listener with code 0 so the host can launch it. It is called here only
     * when hadSetCountryCode is false.
     */
    private void launchCountrySetup(boolean hadSetCountryCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("from", "core");
        bundle.putBoolean("hadSetCountryCode", hadSetCountryCode);
        bundle.putInt("activity_work_type", 0);
        // NEW_TASK lets the launch start from a non-activity context, and SINGLE_TOP avoids
        // stacking a second copy of a screen already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", bundle);
        Bundle callbackData = new Bundle();
        callbackData.putParcelable("intent", intent);
        CoreDispatcher.getInstance().getCallbackListener().callback(0, callbackData);
    }

    /**
     * Reuses the stored user id or creates one on first run: a random UUID with its dashes
     * removed, 32 hex characters. commit writes it synchronously before the monitoring SDK starts.
     * Permission flags here come from actual grants checked by PermissionsManager, while initSdk
     * copies the caller's strings.
     */
    private void initApmSdk(Bundle params) {
        SharedPreferences shared = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String userId = shared.getString(userIdKey, "");
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString().replace("-", "");
            SharedPreferences.Editor e = shared.edit();
            e.putString(userIdKey, userId);
            e.commit();
        }

        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        String appId = params.getString("app_id");
        boolean debugMode = params.getBoolean("debug_mode");
        String channel = ChannelUtils.getChannelId(context);
        intent.putExtra("game_id", appId);
        intent.putExtra("channel_id", channel);
        intent.putExtra("debug_mode", debugMode);
        boolean storagePermission = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean phonePermission = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE);
        intent.putExtra("phonePermission", phonePermission);
        intent.putExtra("storagePermission", storagePermission);
        ApmSDKInit.init(context, intent);
    }


    @Override
    public Bundle call(Commands command, Bundle params, Activity activity, SDKCallbackListener listener) {
        context = activity;
        // The monitoring SDK starts only with a non-null bundle and before initSdk, so an
        // exception in initApmSdk is not caught by initSdk's handler and aborts the call.
        if (params != null) initApmSdk(params);
        initSdk(params, listener);
        return null;
    }
}
