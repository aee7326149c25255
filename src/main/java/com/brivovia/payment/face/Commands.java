package com.brivovia.payment.face;

/**
 * The commands a game sends through CoreDispatcher.
 */
public enum Commands {
	Init, Pay, GetProductList, ExitSdk, StartService, StopService
}
