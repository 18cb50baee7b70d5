/*
 * Reports whether the task is pinned. From M it treats any state other than none as pinned. On
 * Lollipop it uses the older boolean, and earlier versions always answer false.
 */
package jp.selmelor.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.os.Build;

import jp.selmelor.util.AndroidServices;

public final class LockTaskCheck {
	
	@SuppressLint("InlinedApi")
	public static boolean isInLockTaskMode() {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return AndroidServices.getActivityManager().getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
			else return AndroidServices.getActivityManager().isInLockTaskMode();
		}
		return false;
	}
	
}
