/*
 * Checks runtime permissions, whether the app may draw overlays, and whether screen projection is
 * allowed. Each check uses the newest API the device supports and falls back step by step. All of
 * them use the application context from BaseApplication, and none of them throws.
 */
package jp.selmelor.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.projection.IMediaProjectionManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;

public final class PermissionChecks {
	
	/**
	 * Runtime permissions began after Lollipop MR1, so up to that level this always returns true.
	 */
	@SuppressLint("NewApi")
	public static boolean hasPermission(String permission) {
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || BaseApplication.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	@SuppressLint("NewApi")
	public static boolean canDrawOverlays() {
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) return true;
			return Settings.canDrawOverlays(BaseApplication.getContext());
		} catch (Exception e) {
			// If Settings.canDrawOverlays throws, the check tries to add a zero-size,
			// non-focusable overlay view and removes it again. Success means overlays are allowed.
			try {
				final View view = new View(BaseApplication.getContext());
				WindowManager windowManager = AndroidServices.getWindowManager();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				windowManager.addView(view, params);
				AndroidServices.getWindowManager().removeView(view);
				return true;
			} catch (Exception f) {
				 return false;
			}
		}
	}
	
	/**
	 * Returns true without checking on a 5.1 or 5.1.0 release, or when the ignore preference is
	 * set.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasProjectionPermission() {
		// Android 5.1では確認しない
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && ("5.1".equals(Build.VERSION.RELEASE) || "5.1.0".equals(Build.VERSION.RELEASE))) return true;
		
		// 設定に従う
		if (PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore)) return true;
		
		// From P, either the capture permission or an allowed project_media app-op is enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return hasPermission("android.permission.CAPTURE_VIDEO_OUTPUT") || ((AppOpsManager)BaseApplication.getContext().getSystemService(Context.APP_OPS_SERVICE)).noteOpNoThrow("android:project_media", BaseApplication.getContext().getApplicationInfo().uid, BaseApplication.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
		}
		
		// リフレクション経由で確認する
		try {
			MediaProjectionManager projectionManager = AndroidServices.getMediaProjectionManager();
			Field field = Class.forName(projectionManager.getClass().getName()).getDeclaredField("mService");
			field.setAccessible(true);
			Object boundManager = field.get(projectionManager);
			return ((IMediaProjectionManager)boundManager).hasProjectionPermission(BaseApplication.getContext().getApplicationInfo().uid, BaseApplication.getContext().getPackageName());
		} catch (Exception e) {
			return false;
		}
	}
	
}
