/*
 * Routes each command a game sends to a newly created commander. Init and Pay each have their own,
 * and every other command goes to CommonCommander. The commander's Bundle is returned as is.
 */
package com.brivovia.payment.core;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.commands.CommonCommander;
import com.brivovia.payment.commands.InitCommander;
import com.brivovia.payment.commands.PayCommander;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.sdk.SDKCallbackListener;

/**
 * The SDK's one public entry: the game sets its listener here and sends every command through
 * call().
 */
public class CoreDispatcher implements ICall {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final CoreDispatcher instance = new CoreDispatcher();

	/**
	 * Only stored and returned here. call() passes the listener given with each call, not this
	 * one.
	 */
	private SDKCallbackListener callbackListener;

	public static CoreDispatcher getInstance() {
		return instance;
	}

	public void setCallbackListener(SDKCallbackListener listener) {
		callbackListener = listener;
	}

	public SDKCallbackListener getCallbackListener() {
		return callbackListener;
	}

	@Override
	public Bundle call(Commands c, Bundle params, Activity activity, SDKCallbackListener listener) {
		ICall commander;
		if (c == Commands.Init) {
			commander = new InitCommander();
		} else if (c == Commands.Pay) {
			commander = new PayCommander();
		} else {
			commander = new CommonCommander();
		}
		return commander.call(c, params, activity, listener);
	}
}
