package com.brivovia.payment.sdk;

import android.os.Bundle;

/**
 * The game's listener. Code 0 carries, under "intent", the Intent the game starts to open the SDK
 * activity.
 */
public interface SDKCallbackListener {
	int CODE_START_ACTIVITY = 0;
	int CODE_INIT_SUCCESS = 1;
	int CODE_PAY_SUCCESS = 2;

	void callback(int code, Bundle data);

	void onErrorResponse(SDKError error);
}
