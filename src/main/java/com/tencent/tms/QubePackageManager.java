package com.tencent.tms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class QubePackageManager {

	/**
	 * The PackageManager's answer, or null when the package isn't found.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
		// Only NameNotFoundException is caught; any other failure from the PackageManager reaches
		// the caller.
		try {
			return context.getPackageManager().getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
