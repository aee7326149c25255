package com.brivovia.payment.lib.permission;

import android.os.Bundle;

/**
 * What to do with each permission of a request: granted, denied (it may be asked again) or
 * forbidden (denied for good). checkPermissionOver comes last, with each permission mapped to
 * whether it was granted.
 */
public abstract class PermissionsResultAction {
	public abstract void onGranted(String permission);

	public abstract void onDenied(String permission);

	public abstract void onForbidden(String permission);

	public abstract void checkPermissionOver(Bundle permissionsMap);
}
