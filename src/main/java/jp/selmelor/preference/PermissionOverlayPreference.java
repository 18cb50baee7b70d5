/*
 * A checkable preference for the draw-over-other-apps permission. A click opens the overlay
 * settings screen when PermissionRequester says a request is due, and the checked state comes from
 * canDrawOverlays.
 */
package jp.selmelor.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.util.PermissionRequester;

/**
 * A {@link CheckablePreference CheckablePreference}-based class that requests overlay permission.
 */
public class PermissionOverlayPreference extends CheckablePreference implements Runnable {

    public PermissionOverlayPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setChecked(PermissionChecks.canDrawOverlays());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, run() reads the state again one second later on the current
            // thread's looper, so a value that changes shortly after construction is picked up.
            new Handler().postDelayed(this, 1000L);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onClick() {
        Activity activity = (Activity) getContext();
        if (PermissionRequester.shouldRequest(activity, R.id.request_manage_overlay_permission)) {
            PermissionRequester.startSettingsAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, activity, R.id.request_manage_overlay_permission);
        }
    }

    @Override
    public void run() {
        this.setChecked(PermissionChecks.canDrawOverlays());
    }
}
