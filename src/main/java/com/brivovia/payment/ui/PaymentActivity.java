package com.brivovia.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.payment.core.internal.CoreHolder;
import com.brivovia.payment.core.internal.PaymentBootstrap;
import com.brivovia.payment.lib.country.CountryResolver;
import com.brivovia.payment.lib.global.GlobalState;
import com.brivovia.payment.lib.i18n.LocalizedStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.permission.PermissionsManager;

import java.util.List;

/**
 * The SDK activity the game starts on callback code 0, with the Intent it was given. The Intent's
 * "data" Bundle holds "activity_work_type": 0 asks for the country choice of the first run, 1
 * opens the pay pages.
 */
public class PaymentActivity extends Activity {
	private static final String TAG = "PaymentActivity";
	private static final String PREFS_NAME = "Init";

	private PageController pageController;
	private boolean stopped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getBundleExtra("data");
		CoreHolder.getInstance().setActivity(this);
		CoreHolder.getInstance().setPermissionPromptOwner(this);
		if (data.getInt("activity_work_type") == 0) {
			showCountryChoice();
			return;
		}
		pageController = new PageController(this);
		CoreHolder.getInstance().setPageController(pageController);
		setContentView(pageController.getRootView());
		// The product list, or straight to the confirm page of the product the game named
		if (Boolean.TRUE.equals(GlobalState.uiOptions.get("show_product_list"))) {
			pageController.startPage(10000, data, 0);
		} else {
			pageController.startPage(10002, data, 0);
		}
	}

	private void showCountryChoice() {
		final List<CountryResolver.Country> countries = CountryResolver.getCountries();
		String[] names = new String[countries.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = countries.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(LocalizedStrings.get("countryChoiceTitle")).setCancelable(false)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCountryChosen(countries.get(which));
					}
				}).show();
	}

	/** Keeps the choice for later runs, then starts what Init put off until it was made. */
	private void onCountryChosen(CountryResolver.Country country) {
		Logs.a(TAG, "countryChosen", country.getCode());
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean("hadSetCountryCode", true)
				.putString("countryCode", country.getCode()).commit();
		GlobalState.countryCode = country.getCode();
		GlobalState.country = country;
		CommonVars.CTY = country.getCode();
		PaymentBootstrap.start();
		finish();
	}

	/** True from creation until the activity stops, and again once it restarts. */
	public boolean isInForeground() {
		return !stopped && !isFinishing();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		stopped = false;
		if (pageController != null) {
			pageController.onActivityStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer SDK activity may have registered itself already
		if (CoreHolder.getInstance().getActivity() == this) {
			CoreHolder.getInstance().setActivity(null);
			CoreHolder.getInstance().setPageController(null);
			CoreHolder.getInstance().setPermissionPromptOwner(null);
		}
	}

	@Override
	public void onBackPressed() {
		if (!pageController.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pageController != null) {
			pageController.onConfigurationChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsManager.getInstance().notifyPermissionsChange(this, permissions, grantResults);
	}
}
