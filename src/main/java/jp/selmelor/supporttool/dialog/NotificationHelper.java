/*
 * Posts and removes the app's status notifications. One is a persistent notification naming the
 * current foreground app, which opens that app's system details page when tapped. The others are
 * paused notices, one per feature, that PauseManager shows under each feature's own id.
 * Notifications built here carry FLAG_NO_CLEAR, so they stay until they are cancelled by id or by
 * cancelAll.
 */
package jp.selmelor.supporttool.dialog;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util2.BitmapUtils;
import jp.selmelor.supporttool.R;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;

public final class NotificationHelper {

    /**
     * Each cancel method removes only the notification with its own resource id.
     */
    public static void cancelPinningNotification() {
        AndroidServices.getNotificationManager().cancel(R.id.notification_pinning);
    }

    public static void cancelObjectNotification() {
        AndroidServices.getNotificationManager().cancel(R.id.notification_object);
    }

    public static void cancelSensorNotification() {
        AndroidServices.getNotificationManager().cancel(R.id.notification_sensor);
    }

    public static void showForegroundNotification(CharSequence packageName) {
        // Nothing is posted when the foreground preference is off, when no package is given, or
        // when the package is the system UI.
        if (!PreferenceUtils.getBooleanPref(R.string.key_notification_foreground) || packageName == null || BaseApplication.getContext().getString(R.string.package_systemui).equals(packageName))
            return;
        try {
            // The tap target is the system application details screen, reached through a
            // package-scheme URI built from the name.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(AndroidServices.getStringArgs(R.string.scheme_package, packageName)));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Throws NameNotFoundException for a package that is not installed, and the catch
            // below swallows it, so no notification is posted.
            ApplicationInfo applicationInfo = BaseApplication.getContext().getPackageManager().getApplicationInfo(packageName.toString(), 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.channel_importance_default));
            builder.setContentTitle(applicationInfo.loadLabel(BaseApplication.getContext().getPackageManager()));
            builder.setContentText(packageName);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setLargeIcon(BitmapUtils.toBitmap(applicationInfo.loadIcon(BaseApplication.getContext().getPackageManager())));
            builder.setContentIntent(PendingIntent.getActivity(BaseApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            // Assigning instead of OR-ing replaces any flags the builder set, leaving only
            // FLAG_NO_CLEAR so the user's clear-all action leaves the notification in place.
            notification.flags = Notification.FLAG_NO_CLEAR;
            AndroidServices.getNotificationManager().notify(R.id.notification_foreground, notification);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Shows one feature's paused notice under the caller's id. The text is the
     * notification_paused_text format filled with the localized feature name, and the large icon
     * is the launcher icon. Failures while building or posting are ignored.
     */
    static void showPausedNotification(int id, int icon, int title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.channel_importance_default));
        builder.setContentTitle(BaseApplication.getContext().getString(R.string.app_name));
        builder.setContentText(AndroidServices.getFormattedString(R.string.notification_paused_text, AndroidServices.getLocalizedString(title)));
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapUtils.toBitmap(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.ic_launcher)));
        try {
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_NO_CLEAR;
            AndroidServices.getNotificationManager().notify(id, notification);
        } catch (Exception e) {
            // ignored
        }
    }
}
