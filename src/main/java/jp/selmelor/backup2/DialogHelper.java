package jp.selmelor.backup2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import jp.selmelor.util.AndroidServices;

/**
 * Builds the dialogs that a DialogBuilder describes.
 */
public final class DialogHelper {

    /**
     * Builds and shows the AlertDialog, and keeps it in builder.dialog.
     */
    public static AlertDialog show(final DialogBuilder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.hasContentView()) {
            // The content view is a title bar of its own; its title text, if any, is the title.
            TextView titleView = (TextView) builder.contentView.findViewById(android.R.id.title);
            if (titleView != null && builder.hasTitle())
                titleView.setText(builder.title);
            alert.setCustomTitle(builder.contentView);
        } else if (builder.hasTitle()) {
            alert.setTitle(builder.title);
        }
        if (builder.hasMessage())
            alert.setMessage(builder.message);
        if (builder.checkedItems != null) {
            alert.setMultiChoiceItems(builder.items, builder.checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    builder.checkedItems[which] = isChecked;
                }
            });
        } else if (builder.hasItems()) {
            alert.setItems(builder.items, builder.itemsListener);
        } else if (builder.hasAdapter()) {
            alert.setAdapter(builder.adapter, null);
        }
        if (builder.footerView != null)
            alert.setView(builder.footerView);
        if (builder.hasPositive)
            alert.setPositiveButton(AndroidServices.getLocalizedString(builder.positiveTextRes), builder.positiveListener);
        if (builder.hasNegative)
            alert.setNegativeButton(AndroidServices.getLocalizedString(builder.negativeTextRes), builder.negativeListener);
        if (builder.hasNeutral)
            alert.setNeutralButton(AndroidServices.getLocalizedString(builder.neutralTextRes), builder.neutralListener);
        alert.setCancelable(builder.cancelable);
        alert.setOnDismissListener(builder.onDismissListener);

        builder.dialog = alert.show();
        if (builder.hasAdapter() && builder.onItemClickListener != null)
            builder.dialog.getListView().setOnItemClickListener(builder.onItemClickListener);
        if (builder.hasMessageLink)
            ((TextView) builder.dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        return builder.dialog;
    }

    /**
     * Shows a spinning progress dialog with the builder's title and message.
     */
    public static ProgressDialog createProgressDialog(DialogBuilder builder) {
        ProgressDialog progressDialog = new ProgressDialog(builder.context);
        if (builder.hasTitle())
            progressDialog.setTitle(builder.title);
        progressDialog.setMessage(builder.message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(builder.dismissOnClick);
        progressDialog.setOnDismissListener(builder.onDismissListener);
        progressDialog.show();
        builder.progressDialog = progressDialog;
        return progressDialog;
    }
}
