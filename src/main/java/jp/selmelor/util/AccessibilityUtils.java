package jp.selmelor.util;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;

public final class AccessibilityUtils {

    /**
     * Delivers the action to this app's own accessibility service, as a start command.
     */
    public static void sendServiceAction(String action) {
        Context context = BaseApplication.getContext();
        ResolveInfo service = context.getPackageManager().resolveService(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0);
        if (service == null)
            return;
        try {
            context.startService(new Intent(action).setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
        } catch (Exception ignored) {
            // The service may not be started while the app is in the background.
        }
    }

    /**
     * Has the service start over from the current foreground app.
     */
    public static void refreshAccessibility() {
        sendServiceAction("jp.selmelor.intent.action.SERVICE_REFRESH");
    }

    /**
     * Asks the install button unlocker to pause its accessibility service, which would otherwise
     * cover the system's permission screens.
     */
    public static void disableInactiveService() {
        Intent intent = new Intent("jp.selmelor.inactive");
        intent.setPackage(BaseApplication.getContext().getString(R.string.package_installbuttonunlocker));
        BaseApplication.getContext().sendBroadcast(intent);
    }
}
