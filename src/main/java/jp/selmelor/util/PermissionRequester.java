package jp.selmelor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.widget.Toasts;

/**
 * Opens the system screens where the user grants permissions, and asks for runtime permissions.
 */
public final class PermissionRequester {

    /**
     * Opens the details of the package, where its permissions are granted.
     */
    public static void request(String packageName) {
        startSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageName);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void request(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissions, requestCode);
    }

    /**
     * The request code is the id of the key_ string of the preference key, so the result can be
     * turned back into the preference.
     */
    public static void requestPermissions(Activity activity, String[] permissions, String key) {
        request(activity, permissions, activity.getResources().getIdentifier("key_" + key, "string", activity.getPackageName()));
    }

    public static void requestMediaProjection(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(AndroidServices.getMediaProjectionManager().createScreenCaptureIntent(), requestCode);
        } catch (Exception e) {
            Toasts.show(R.string.toast_unopened_setting, true);
        }
    }

    public static void requestAccessibilityPermission() {
        startSettings(Settings.ACTION_ACCESSIBILITY_SETTINGS, null);
    }

    public static void requestOverlayPermission() {
        if (PermissionChecks.canDrawOverlays())
            return;
        startSettings(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, BaseApplication.getContext().getPackageName());
        Toasts.show(R.string.toast_overlay_allow, BaseApplication.getContext().getString(R.string.app_name));
    }

    /**
     * The permissions that settings grant exist from Marshmallow on.
     */
    public static boolean shouldRequest(Activity activity, int requestCode) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void startSettingsAction(String action, Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(action, Uri.parse(AndroidServices.getStringArgs(R.string.scheme_package, activity.getPackageName()))), requestCode);
        } catch (Exception e) {
            Toasts.show(R.string.toast_unopened_setting, true);
        }
    }

    private static void startSettings(String action, String packageName) {
        Intent intent = new Intent(action);
        if (packageName != null)
            intent.setData(Uri.parse(AndroidServices.getStringArgs(R.string.scheme_package, packageName)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            BaseApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            Toasts.show(R.string.toast_unopened_setting, true);
        }
    }
}
