/*
 * A checkable preference that shows whether this app's accessibility service is enabled. A click
 * sends the user to grant or revoke it and shows a toast naming the app.
 */
package jp.selmelor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.device.ServiceChecks;
import jp.selmelor.util.AccessibilityUtils;
import jp.selmelor.util.PermissionRequester;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.widget.Toasts;

/**
 * A {@link CheckablePreference CheckablePreference}-based class for the accessibility service permission.
 */
public class PermissionAccessibilityPreference extends CheckablePreference {

    public PermissionAccessibilityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setChecked(ServiceChecks.isOwnAccessibilityServiceEnabled());
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onClick() {
        if (((HostActivity) getContext()).isManagedSession) {
            // Only while the preference is unchecked does a managed session first call
            // disableInactiveService, and only if a service is enabled by resource.
            if (!isChecked() && ServiceChecks.isAccessibilityServiceEnabledByResource()) {
                AccessibilityUtils.disableInactiveService();
            }
        }
        PermissionRequester.requestAccessibilityPermission();
        // The state is read right after the request call, so the deny text appears when the
        // service was already enabled and the allow text when it was not.
        Toasts.show(AndroidServices.getFormattedString(
            ServiceChecks.isOwnAccessibilityServiceEnabled()
                ? R.string.toast_accessibility_deny
                : R.string.toast_accessibility_allow,
            getContext().getString(R.string.app_name)
        ));
    }
}
