package com.brivovia.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.Drawables;
import com.brivovia.payment.ui.page.PageMain;
import com.brivovia.payment.ui.page.PagePaySuccess;
import com.brivovia.payment.ui.page.PagePayUnSuccess;
import com.brivovia.payment.ui.page.PageQuickPayConfirm;
import com.brivovia.payment.ui.page.PageUtil;
import com.brivovia.payment.ui.page.PaymentProcessPage;

import java.util.ArrayList;

/**
 * The pages of the SDK activity, kept as a stack by page id: a panel with a title bar (title and
 * close button) over the page on top. Page changes run on the main thread; calls from other
 * threads are posted to it.
 */
public class PageController {
	private static final String TAG = "PageController";
	private static final int PAGE_MAIN = 10000;

	private final Activity activity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<BasePage> pages = new ArrayList<BasePage>();
	private final FrameLayout rootView;
	private final LinearLayout panel;
	private final RelativeLayout pageContainer;
	private final TextView titleText;

	public PageController(Activity activity) {
		this.activity = activity;
		int screenWidth = PageUtil.getScreenWidth(activity);
		rootView = new FrameLayout(activity);
		rootView.setBackgroundColor(0x99000000);

		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundDrawable(Drawables.roundRect(Colors.panelColor, 12));
		rootView.addView(panel, new FrameLayout.LayoutParams(screenWidth * 9 / 10,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		RelativeLayout titleBar = new RelativeLayout(activity);
		int barHeight = PageUtil.countIntByScreen(88, screenWidth);
		titleText = new TextView(activity);
		titleText.setTextColor(Colors.textColor);
		titleText.setTextSize(18);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(titleText, titleParams);

		TextView closeBtn = new TextView(activity);
		closeBtn.setText("\u00d7");
		closeBtn.setTextSize(24);
		closeBtn.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(closeBtn, closeParams);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getCurrentPage().onCloseBtnClick()) {
					exitSDK(true);
				}
			}
		});
		panel.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

		pageContainer = new RelativeLayout(activity);
		panel.addView(pageContainer);
	}

	/** The view the SDK activity shows. */
	public View getRootView() {
		return rootView;
	}

	/** The panel that holds the title bar and the pages. */
	View getPanel() {
		return panel;
	}

	public BasePage getCurrentPage() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	/**
	 * Shows the page of the given id with its data. A page already in the stack is shown again
	 * with the pages above it closed; a new one goes on top, except the main page, which always
	 * starts a fresh stack.
	 */
	public void startPage(int id, Bundle data, int parentId) {
		runOnMain(() -> openPage(id, data, parentId));
	}

	private void openPage(int id, Bundle data, int parentId) {
		BasePage current = getCurrentPage();
		if (current != null) {
			current.onStop();
		}
		int index = indexOf(id);
		if (index >= 0) {
			closePagesFrom(index + 1);
			show(pages.get(index));
			return;
		}
		if (id == PAGE_MAIN) {
			closePagesFrom(0);
		}
		BasePage page = create(id);
		page.controller = this;
		page.data = data;
		page.parentPage = parentId;
		page.baseContext = activity;
		page.screenWidth = PageUtil.getScreenWidth(activity);
		page.onPagePrepare();
		page.initData(activity);
		page.view = page.initLayout(activity);
		page.initListener(activity);
		pages.add(page);
		pageContainer.addView(page.view);
		show(page);
	}

	/** Closes the page on top; with none left, the SDK closes. */
	public void finish() {
		runOnMain(() -> {
			getCurrentPage().onStop();
			closePagesFrom(pages.size() - 1);
			if (pages.isEmpty()) {
				exitSDK(false);
			} else {
				show(getCurrentPage());
			}
		});
	}

	/** Closes every page and the SDK activity; byUser tells whether the user asked for it. */
	public void exitSDK(boolean byUser) {
		runOnMain(() -> {
			Logs.a(TAG, "exitSDK", "byUser=" + byUser);
			BasePage current = getCurrentPage();
			// Empty when the SDK has closed already
			if (current != null) {
				current.onStop();
			}
			closePagesFrom(0);
			activity.finish();
		});
	}

	/** As exitSDK(byUser) for the page on top; a page covered by another closes nothing. */
	void exitSDK(BasePage page, boolean byUser) {
		if (page == getCurrentPage()) {
			exitSDK(byUser);
		}
	}

	public void goToPageMain() {
		BasePage current = getCurrentPage();
		startPage(PAGE_MAIN, current.getData(), current.pageId);
	}

	/**
	 * Explains a permission the user has turned off for good: one button opens the app's settings,
	 * both go back to the main page.
	 */
	public void showPermissionPromptDialog(String des, Activity owner) {
		runOnMain(() -> new AlertDialog.Builder(owner).setMessage(des).setCancelable(false)
				.setPositiveButton(LocalizedStrings.get("permissionSettingBtnTxt"), (dialog, which) -> {
					owner.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", owner.getPackageName(), null)));
					goToPageMain();
				})
				.setNegativeButton(LocalizedStrings.get("cancelBtnTxt"), (dialog, which) -> goToPageMain())
				.show());
	}

	/**
	 * The back key: the page on top handles it, or closes (the last one closes the SDK). False
	 * when no page is open.
	 */
	public boolean onBackPressed() {
		BasePage page = getCurrentPage();
		if (page == null) {
			return false;
		}
		if (!page.onBackPressed()) {
			if (pages.size() > 1) {
				finish();
			} else {
				exitSDK(true);
			}
		}
		return true;
	}

	/** Every open page lays itself out again for the new orientation. */
	public void onConfigurationChanged() {
		for (BasePage page : pages) {
			page.onConfigurationChanged(activity);
		}
	}

	public void onActivityStart() {
		BasePage page = getCurrentPage();
		if (page != null) {
			page.onActivityStart();
		}
	}

	private void show(BasePage page) {
		for (BasePage other : pages) {
			other.view.setVisibility(other == page ? View.VISIBLE : View.GONE);
		}
		panel.setVisibility(View.VISIBLE);
		titleText.setText("");
		page.setTitleText(titleText);
		page.onStart();
	}

	private void closePagesFrom(int index) {
		while (pages.size() > index) {
			BasePage page = pages.remove(pages.size() - 1);
			page.onDestroy();
			pageContainer.removeView(page.view);
		}
	}

	private int indexOf(int id) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).pageId == id) {
				return i;
			}
		}
		return -1;
	}

	private BasePage create(int id) {
		switch (id) {
		case PAGE_MAIN:
			return new PageMain();
		case 10002:
			return new PageQuickPayConfirm();
		case 10003:
			return new PaymentProcessPage();
		case 10007:
			return new PagePaySuccess();
		case 10008:
			return new PagePayUnSuccess();
		default:
			throw new IllegalArgumentException("no page " + id);
		}
	}

	private void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}
}
