package com.brivovia.payment.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the permissions that the app does not hold yet. The answers come back through
 * the activity's onRequestPermissionsResult, which hands them to notifyPermissionsChange.
 */
public class PermissionsManager {
	private static final int REQUEST_CODE = 7001;
	private static PermissionsManager instance;

	private PermissionsResultAction pendingAction;
	private Bundle pendingResults;

	public static synchronized PermissionsManager getInstance() {
		if (instance == null) {
			instance = new PermissionsManager();
		}
		return instance;
	}

	public boolean hasPermission(Context context, String permission) {
		return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Permissions already held are granted at once; the others are requested from the user.
	 */
	public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
			PermissionsResultAction action) {
		Bundle results = new Bundle();
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (hasPermission(activity, permission)) {
				results.putBoolean(permission, true);
				action.onGranted(permission);
			} else {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			action.checkPermissionOver(results);
		} else {
			pendingAction = action;
			pendingResults = results;
			activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		}
	}

	/**
	 * A refused permission that the system would ask again for is denied; one it would not ask
	 * again for is forbidden.
	 */
	public synchronized void notifyPermissionsChange(Activity activity, String[] permissions, int[] grantResults) {
		PermissionsResultAction action = pendingAction;
		if (action == null) {
			return;
		}
		pendingAction = null;
		for (int i = 0; i < permissions.length; i++) {
			boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
			pendingResults.putBoolean(permissions[i], granted);
			if (granted) {
				action.onGranted(permissions[i]);
			} else if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
				action.onDenied(permissions[i]);
			} else {
				action.onForbidden(permissions[i]);
			}
		}
		action.checkPermissionOver(pendingResults);
	}
}
