/*
 * A checkable preference for external storage access, checked only when both write and read
 * permissions are granted. When both are held, a click opens this app's system details screen,
 * where the permission can be revoked, and shows a deny toast. Otherwise it requests both
 * permissions at runtime, keyed by this preference's key.
 */
package jp.selmelor.preference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.device.ServiceChecks;
import jp.selmelor.util.AccessibilityUtils;
import jp.selmelor.util.PermissionRequester;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.widget.Toasts;

/**
 * A {@link CheckablePreference CheckablePreference}-based class that requests storage permission.
 */
public class PermissionStoragePreference extends CheckablePreference {

    @SuppressLint("InlinedApi")
    public PermissionStoragePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setChecked(
            PermissionChecks.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionChecks.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        );
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onClick() {
        // Requires the context to be a HostActivity. In a managed session, an enabled service
        // found by resource first leads to a call to disableInactiveService, as in the other
        // permission preferences.
        if (((HostActivity) getContext()).isManagedSession) {
            if (ServiceChecks.isAccessibilityServiceEnabledByResource()) {
                AccessibilityUtils.disableInactiveService();
            }
        }
        if (PermissionChecks.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && PermissionChecks.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            try {
                // The Uri is built from the scheme_package format string and the app's package
                // name, which points the details screen at this app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse(AndroidServices.getStringArgs(R.string.scheme_package, BaseApplication.getContext().getPackageName()))
                );
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                BaseApplication.getContext().startActivity(intent);
            } catch (Exception e) {
                Toasts.show(R.string.toast_unopened_setting, true);
            }
            // Shown after the attempt whether or not the settings screen opened, so a failure
            // produces two toasts.
            Toasts.show(R.string.toast_storage_deny, true);
        } else {
            PermissionRequester.requestPermissions((Activity) getContext(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, this.getKey());
        }
    }
}
