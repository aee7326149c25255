package com.brivovia.payment.core.internal;

import android.app.Activity;

import com.brivovia.payment.ui.PageController;

/**
 * The SDK activity that is open and what it holds, for code outside the pages.
 */
public class CoreHolder {
	private static final CoreHolder instance = new CoreHolder();

	private Activity activity;
	private PageController pageController;
	// The activity that shows the permission prompt dialog
	private Activity permissionPromptOwner;

	public static CoreHolder getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public PageController getPageController() {
		return pageController;
	}

	public void setPageController(PageController pageController) {
		this.pageController = pageController;
	}

	public Activity getPermissionPromptOwner() {
		return permissionPromptOwner;
	}

	public void setPermissionPromptOwner(Activity permissionPromptOwner) {
		this.permissionPromptOwner = permissionPromptOwner;
	}

	/** The SDK activity's orientation, a Configuration.ORIENTATION_* value. */
	public int getOrientation() {
		return activity.getResources().getConfiguration().orientation;
	}
}
