/*
 * Hands one text message to the default SmsManager with the given sent and delivery intents,
 * logging the address first; the null service-center argument uses the device default.
 */
package com.brivovia.payment.lib.util;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.brivovia.payment.lib.logger.Logs;

/**
 * Sends the operator's payment SMS.
 */
public class SmsSender {
	public static void send(String address, String message, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		Logs.d("SmsSender", "send sms to " + address);
		SmsManager.getDefault().sendTextMessage(address, null, message, sentIntent, deliveryIntent);
	}
}
