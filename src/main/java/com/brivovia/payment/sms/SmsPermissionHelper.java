/*
 * Sends an SMS only after the SEND_SMS permission is granted, requesting it on the core activity
 * when needed. The arguments are captured by the permission callback and used only in the granted
 * branch. A denial returns the UI to its main page, and a forbidden result shows a localized
 * prompt about the permission. Both refusal branches first dismiss the current page's progress
 * dialog when a page controller exists.
 */
package com.brivovia.payment.sms;

import android.Manifest;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.SmsSender;
import com.brivovia.payment.lib.permission.ActivityCompat;
import com.brivovia.payment.lib.permission.PermissionsManager;
import com.brivovia.payment.lib.permission.PermissionsResultAction;
import com.brivovia.payment.ui.PageController;

public class SmsPermissionHelper {

    protected static final String logTag = "SMSPremission";

    public static void sendSmsWithPermission(final String address, final String message,
                                             final PendingIntent sentIntent, final PendingIntent deliveryIntent) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                CoreHolder.getInstance().getActivity(), new String[]{Manifest.permission.SEND_SMS},
                new PermissionsResultAction() {

                    // No action is needed once checking finishes; the per-permission callbacks
                    // carry all the handling.
                    @Override
                    public void checkPermissionOver(Bundle permissionsMap) {
                    }

                    @Override
                    public void onDenied(String permission) {
                        PageController pageController = CoreHolder.getInstance().getPageController();
                        // Without a page controller the UI is left unchanged and only the log
                        // entry is written.
                        if (pageController != null) {
                            pageController.getCurrentPage().dismissProgressDialogSafety();
                            pageController.goToPageMain();
                        }
                        Logs.a(logTag, "payDenySendSMS");
                    }

                    @Override
                    public void onForbidden(String permission) {
                        PageController pageController = CoreHolder.getInstance().getPageController();
                        if (pageController != null) {
                            pageController.getCurrentPage().dismissProgressDialogSafety();
                            String permissionDes = LocalizedStrings.get("permissionSMS");
                            // The prompt is shown for the owner that CoreHolder holds.
                            pageController.showPermissionPromptDialog(permissionDes,
                                    CoreHolder.getInstance().getPermissionPromptOwner());
                        }
                        Logs.a(logTag, "payForbiddenSendSMS");
                    }

                    @Override
                    public void onGranted(String permission) {
                        // The grant is checked again against the application context before
                        // sending; if that check fails, nothing is sent and nothing is logged.
                        if (ActivityCompat.checkSelfPermission(GlobalState.appContext,
                                Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                            SmsSender.send(address, message, sentIntent, deliveryIntent);
                            Logs.a(logTag, "payAllowSendSMS");
                        }
                    }
                });
    }
}
