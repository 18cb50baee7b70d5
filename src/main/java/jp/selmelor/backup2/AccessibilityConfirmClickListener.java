/*
 * Handles a click on a confirmation dialog about accessibility. It turns the switch on if it is
 * off; otherwise it either shows the blocked-access dialog or starts the accessibility permission
 * request with a toast naming the app.
 */
package jp.selmelor.backup2;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;

import jp.selmelor.R;
import jp.selmelor.widget.Toasts;
import jp.selmelor.util.PermissionRequester;

public final class AccessibilityConfirmClickListener implements DialogInterface.OnClickListener {
    final SwitchCompat compat;
    final DialogBuilder builder;
    final Context context;

    public AccessibilityConfirmClickListener(SwitchCompat compat, DialogBuilder builder, Context context) {
        this.compat = compat;
        this.builder = builder;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A null switch skips the first branch. builder.extra is then cast to Boolean and must
        // hold one; ObscuredTouchListener stores there whether the last press came through a
        // window covering this one.
        if (this.compat != null && !this.compat.isChecked()) {
            this.compat.setChecked(true);
        } else if (((Boolean)this.builder.extra).booleanValue()) {
            PermissionDialogs.showAccessibilityBlockedDialog(this.context, this.compat);
        } else {
            PermissionRequester.requestAccessibilityPermission();
            Toasts.show(R.string.toast_accessibility_allow, new Object[]{this.context.getString(R.string.app_name)});
        }
    }
}
