/*
 * A callback that takes any number of untyped arguments. ConfirmDialog calls it with none.
 */
package com.brivovia.payment.imp;

public abstract class ABSCallBack {
	public abstract void call(Object... args);
}
