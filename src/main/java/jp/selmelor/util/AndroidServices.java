/*
 * Gives static access to system services and strings through the BaseApplication context. String
 * lookups first try an override in the app preferences, keyed by the resource entry name. They
 * fall back to the packaged resource when preferences aren't ready, the override is missing or
 * empty, or formatting it fails. getStringArray resolves each array element through
 * getLocalizedString, so array items get the same overrides.
 */
package jp.selmelor.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import jp.selmelor.core.BaseApplication;

public final class AndroidServices {

    public static ActivityManager getActivityManager() {
        return (ActivityManager)BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static AccessibilityManager getAccessibilityManager() {
        return (AccessibilityManager)BaseApplication.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return (WindowManager)BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager)BaseApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static SensorManager getSensorManager() {
        return (SensorManager)BaseApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @SuppressLint("InlinedApi")
    public static MediaProjectionManager getMediaProjectionManager() {
        return (MediaProjectionManager)BaseApplication.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public static String getStringArgs(int resId, Object... args) {
        return BaseApplication.getContext().getString(resId, args);
    }

    // Prefers a non-empty override from the localization preferences
    public static String getLocalizedString(int resId) {
        // Id 0 returns "" directly, because asking Resources for id 0 would throw
        // NotFoundException.
        if (resId == 0) {
            return "";
        } else if (BaseApplication.isPreferencesReady()) {
            // The preference key is the bare entry name; for example, R.string.app_name is looked
            // up as "app_name".
            String key = BaseApplication.getContext().getResources().getResourceEntryName(resId);
            String str = BaseApplication.getPreferences().getString(key, null);
            if (str != null && !str.equals("")) {
                return str;
            }
        }
        return BaseApplication.getContext().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        if (resId == 0) {
            return "";
        }
        if (BaseApplication.isPreferencesReady()) {
            String key = BaseApplication.getContext().getResources().getResourceEntryName(resId);
            String str = BaseApplication.getPreferences().getString(key, null);
            if (str != null && !str.equals("")) {
                try {
                    // The override serves as the format pattern; if it doesn't match the
                    // arguments, the exception is swallowed and the packaged string is formatted
                    // instead.
                    return String.format(str, args);
                } catch (Exception ignored) {
                }
            }
        }
        return getStringArgs(resId, args);
    }

    public static CharSequence[] getStringArray(int resId) {
        // Each array element must be a reference to a string resource; an inline literal gets id 0
        // from getResourceId and so becomes "".
        TypedArray ta = BaseApplication.getContext().getResources().obtainTypedArray(resId);
        int[] ids = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            ids[i] = ta.getResourceId(i, 0);
        }
        // The TypedArray is recycled once the ids are copied, before any string lookups run.
        ta.recycle();
        CharSequence[] items = new CharSequence[ids.length];
        for (int i = 0; i < ids.length; i++) {
            items[i] = AndroidServices.getLocalizedString(ids[i]);
        }
        return items;
    }

}
