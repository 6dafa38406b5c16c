/*
 * Reads device facts: total memory from /proc/meminfo, free memory and running services from
 * ActivityManager, the IMEI through SimUtils, and two build checks, one for a particular
 * manufacturer and model and one for an API range.
 */
package com.tencent.tms.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.tms.qlauncher.sim.SimUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

import qrom.component.log.QRomLog;

public class PublicDeviceUtils {
	private static final String TAG = "PublicDeviceUtils";

	/** The Meizu MX3, whose status bar needs its own window flags. */
	public static boolean isMx3 = "meizu".equalsIgnoreCase(Build.MANUFACTURER) && "mx3".equalsIgnoreCase(Build.DEVICE);

	/**
	 * MemTotal from /proc/meminfo in KB, or 0 when it can't be read.
	 */
	public static int getDeviceTotalMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Every non-digit is stripped, so "MemTotal:  3882384 kB" becomes 3882384. A
					// number too large for an int throws NumberFormatException, which the catch
					// below turns into 0.
					return Integer.parseInt(line.replaceAll("\\D+", ""));
				}
			}
		} catch (Exception e) {
			QRomLog.e(TAG, "getDeviceTotalMemory " + e);
		}
		return 0;
	}

	/**
	 * Available memory in KB.
	 */
	public static long getDeviceAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// availMem is in bytes, so dividing by 1024 gives KB, the same unit getDeviceTotalMemory
		// uses.
		return memoryInfo.availMem / 1024;
	}

	public static String getDeviceImei(Context context) {
		return SimUtils.getImei(context);
	}

	public static boolean isServiceActive(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// On recent Android versions getRunningServices lists only the caller's own services, so
		// matches are limited to this app's services there.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// Compares the full class name exactly; a package name alone never matches.
				if (info.service != null && className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tablets of API 11 to 13 have the system bar at the bottom.
	 */
	public static boolean isPadWithDownStatusbar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}
