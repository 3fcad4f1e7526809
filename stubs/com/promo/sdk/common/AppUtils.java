/*
 * Stand-in for the promo SDK's AppUtils (the SDK is not served): whether a package is installed,
 * and the SDK key, read from the default preferences where the install referrer stored it.
 */
package com.promo.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public final class AppUtils {
	private AppUtils() {
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getSdkKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("sdkKey", null);
	}
}
