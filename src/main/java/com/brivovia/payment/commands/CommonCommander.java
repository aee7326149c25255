/*
 * Handles the general SDK commands. ExitSdk clears the initialized flag, and GetProductList
 * returns the cached product list once the SDK is initialized. StartService and StopService drive
 * one shared service controller together with the ServiceManager stopped flag. Every path except a
 * successful product-list request returns null.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ServiceManager;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.service.SdkServiceController;

import java.util.ArrayList;
import java.util.List;

public class CommonCommander implements ICall {
    /**
     * Static, so one controller is shared by every instance; it is created on the first
     * StartService and kept for later start and stop calls.
     */
    static SdkServiceController service = null;
    private static final String logTag = "CommonCommander";

    @Override
    public Bundle call(Commands c, Bundle params, Activity activity,
                       SDKCallbackListener listener) {
        if (Commands.ExitSdk.equals(c)) {
            GlobalState.initialized = false;
            Logs.a(logTag, "Exit SDK");
        } else if (Commands.GetProductList.equals(c)) {
            // Before init, or after ExitSdk clears the flag, callers get null rather than an empty
            // bundle.
            if (!GlobalState.initialized) {
                return null;
            }

            Bundle result = new Bundle();
            List list = GlobalState.productList;
            // the whole product list is passed as a single element
            ArrayList parcelableArray = new ArrayList<>();
            parcelableArray.add(list);
            result.putParcelableArrayList("productlist", parcelableArray);
            return result;
        } else if (Commands.StartService.equals(c)) {
            Logs.d(logTag, "Start Service");
            // The stopped flag is cleared before starting, and StopService sets it only after
            // stopping the controller.
            ServiceManager.setServiceStopped(GlobalState.appContext, false);
            if (service == null) {
                service = new SdkServiceController();
            }
            if (service != null) {
                service.start(GlobalState.appContext);
            }
            ServiceManager.startServices(GlobalState.appContext);
        } else if (Commands.StopService.equals(c)) {
            // A StopService before any StartService skips the controller but still marks the
            // service stopped.
            if (service != null) {
                service.stop(GlobalState.appContext);
            }
            Logs.d(logTag, "Stop Service");
            ServiceManager.setServiceStopped(GlobalState.appContext, true);
        }

        return null;
    }
}
