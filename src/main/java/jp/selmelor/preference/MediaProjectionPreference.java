/*
 * A checkable preference for the screen-capture (MediaProjection) permission, checked while the
 * permission is held or a stored boolean says to ignore it. A click either opens a confirmation
 * dialog to turn ignoring off, shows a toast when the permission is already held, or requests the
 * permission. A long click, forwarded from the parent ListView, opens the dialog to turn ignoring
 * on. The dialog's positive button toggles the flag and recomputes the checked state.
 */
package jp.selmelor.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.selmelor.R;
import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.device.ServiceChecks;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.util.AccessibilityUtils;
import jp.selmelor.util.PermissionRequester;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.resources.ResourceStrings;
import jp.selmelor.widget.Toasts;

/**
 * A {@link CheckablePreference CheckablePreference}-based class that requests MediaProjection permission
 * and supports long-clickable for ignoring projection permission.
 */
public final class MediaProjectionPreference extends CheckablePreference implements View.OnLongClickListener {

    @Override
    protected final View onCreateView(ViewGroup parent) {
        // Assumes the parent is a ListView. The installed listener forwards a long press on any
        // row whose adapter item implements View.OnLongClickListener, which is how this preference
        // receives onLongClick. It is set again each time a view is created and replaces any
        // earlier listener on that list.
        ListView listView = (ListView) parent;
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getAdapter().getItem(position);
                if (obj != null && obj instanceof View.OnLongClickListener) {
                    return ((View.OnLongClickListener) obj).onLongClick(view);
                }
                return false;
            }
        });
        return super.onCreateView(parent);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected final void onClick() {
        if (PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore)) {
            showConfirmationDialog();
        } else if (PermissionChecks.hasProjectionPermission()) {
            Toasts.show(R.string.toast_protection_deny, true);
        } else {
            // The context must be a HostActivity, and an Activity for the request below; otherwise
            // the casts throw ClassCastException.
            if (((HostActivity) getContext()).isManagedSession) {
                if (ServiceChecks.isAccessibilityServiceEnabledByResource()) {
                    AccessibilityUtils.disableInactiveService();
                }
            }
            PermissionRequester.requestMediaProjection((Activity) getContext(), R.id.request_media_projection_permission);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // A long click only offers to enable ignoring. It returns false, so the list handles the
        // press normally, when the permission is held or ignoring is already on.
        if (!PermissionChecks.hasProjectionPermission() && !PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore)) {
            showConfirmationDialog();
            return true;
        }
        return false;
    }

    private void showConfirmationDialog() {
        DialogBuilder dialog = new DialogBuilder(getContext());
        dialog.setTitle(R.string.dialog_confirmation_title);
        if (PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore)) {
            dialog.setMessage(R.string.dialog_projection_ignore_disable_message);
        } else {
            String packageName = BaseApplication.getContext().getString(R.string.package_systemui);
            try {
                // Replaces the package name with the app's display label when the package is
                // found. On any failure, the raw package name from resources stays in the message.
                packageName = BaseApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0).loadLabel(BaseApplication.getContext().getPackageManager()).toString();
            } catch (Exception e) {}
            dialog.setMessageArgs(R.string.dialog_projection_ignore_enable_message, packageName, ResourceStrings.getResourceName(R.string.media_projection_remember_text));
        }
        dialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Toggles the flag, so the same dialog both enables and disables ignoring,
                // matching the message chosen above.
                PreferenceUtils.putBooleanPref(R.string.key_permission_projection_ignore, !PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore));
                MediaProjectionPreference.this.setChecked(PermissionChecks.hasProjectionPermission() || PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore));
            }
        });
        dialog.setNegativeButton();
        DialogHelper.show(dialog);
    }

    protected MediaProjectionPreference() {
        super(null, null);
    }

    public MediaProjectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Checked while the permission is held or ignored, as after the confirmation dialog.
        setChecked(PermissionChecks.hasProjectionPermission() || PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore));
    }
}
