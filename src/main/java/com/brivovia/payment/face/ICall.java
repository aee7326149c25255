/*
 * Declares the one method that the dispatcher and each commander it assigns to this type
 * implement: run a command and return a result Bundle.
 */
package com.brivovia.payment.face;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.sdk.SDKCallbackListener;

public interface ICall {
	Bundle call(Commands c, Bundle params, Activity activity, SDKCallbackListener listener);
}
