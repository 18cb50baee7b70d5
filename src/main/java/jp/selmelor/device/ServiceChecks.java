/*
 * Queries the activity and accessibility managers for running services and enabled accessibility
 * services. Each method returns on the first match and otherwise returns false.
 */
package jp.selmelor.device;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;

public final class ServiceChecks {
	
	/**
	 * Matches on process name, but skips services whose class name starts with the excluded prefix
	 * and services with a nonzero client label.
	 */
	public static boolean hasRunningProcess(String name) {
		for (ActivityManager.RunningServiceInfo service : AndroidServices.getActivityManager().getRunningServices(Integer.MAX_VALUE)) {
			if (!name.equals(service.process)) continue;
			if (service.service.getClassName().startsWith("com.google")) continue;
			if (service.clientLabel != 0) continue;
			return true;
		}
		return false;
	}
	
	/**
	 * Only enabled services that report generic feedback are listed. Entries with no resolve info
	 * are skipped, so the app's own service counts only if its package name resolves.
	 */
	public static boolean isOwnAccessibilityServiceEnabled() {
		for (AccessibilityServiceInfo service : AndroidServices.getAccessibilityManager().getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC)) {
			if (service != null && service.getResolveInfo() != null) {
				if (BaseApplication.getContext().getPackageName().equals(service.getResolveInfo().serviceInfo.packageName)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same scan as the check above, but it compares against the package name stored in a string
	 * resource instead of this app's own package.
	 */
	public static boolean isAccessibilityServiceEnabledByResource() {
		for (AccessibilityServiceInfo service : AndroidServices.getAccessibilityManager().getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC)) {
			if (service != null && service.getResolveInfo() != null) {
				if (BaseApplication.getContext().getString(R.string.package_installbuttonunlocker).equals(service.getResolveInfo().serviceInfo.packageName)) return true;
			}
		}
		
		return false;
	}
	
}
