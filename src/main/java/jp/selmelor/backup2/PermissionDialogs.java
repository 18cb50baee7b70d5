/*
 * Builds dialogs with DialogBuilder. Two of them explain that access was blocked and show via
 * DialogHelper. Their message has a link that calls PermissionRequester.request with the package
 * name in R.string.package_alertwindowchecker and then closes the dialog. The third is a loading
 * dialog that is returned as a ProgressDialog from DialogHelper.createProgressDialog rather than
 * shown here.
 */
package jp.selmelor.backup2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.text.style.ClickableSpan;
import android.view.View;

import jp.selmelor.R;
import jp.selmelor.util.PermissionRequester;

@SuppressWarnings("WeakerAccess")
public final class PermissionDialogs {

    public static void showAccessibilityBlockedDialog(final Context context, final SwitchCompat compat) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.dialog_error_title);
        builder.setMessageLink(R.string.dialog_accessibility_blocked_message, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PermissionRequester.request(context.getString(R.string.package_alertwindowchecker));
                // builder.dialog is read when the link is tapped, not when the span is made.
                builder.dialog.dismiss();
            }
        });
        builder.positiveTextRes = R.string.close;
        builder.setPositiveButton(null);
        // Any dismissal, whether through the link or the close button, turns the switch off again,
        // so it does not stay on after access turned out to be blocked.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (compat != null) {
                    compat.setChecked(false);
                }
            }
        };
        DialogHelper.show(builder);
    }

    public static void showPermissionBlockedDialog(final Context context) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.dialog_confirmation_title);
        builder.setMessageLink(R.string.dialog_permission_blocked_message, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PermissionRequester.request(context.getString(R.string.package_alertwindowchecker));
                builder.dialog.dismiss();
            }
        });
        builder.positiveTextRes = R.string.close;
        // Unlike the accessibility dialog, this one has no dismiss listener and changes no switch.
        builder.setPositiveButton(null);
        DialogHelper.show(builder);
    }

    public static ProgressDialog createLoadingDialog(Context context) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.dialog_loading_title);
        builder.setMessage(R.string.dialog_wait_message);
        builder.dismissOnClick = false;
        return DialogHelper.createProgressDialog(builder);
    }
}
