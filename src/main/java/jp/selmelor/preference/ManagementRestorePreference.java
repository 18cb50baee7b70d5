/*
 * A preference that, when clicked, offers ways to restore a backup and runs the chosen one, using
 * the same two-step flag scheme as the backup preference. The first click lists the methods, and a
 * pick sets the flags and calls onClick again to carry it out. Direct restore uses FileChooser
 * after a read-permission check. The other method asks any content provider for a zip file through
 * the hosting Activity. A sync entry is added only when BackupTimestamps has a nonzero timestamp.
 */
package jp.selmelor.preference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;

import java.io.File;

import jp.selmelor.R;
import jp.selmelor.archive.BackupDialogs;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.backup2.FileChooser;
import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.util.PermissionRequester;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.BackupTimestamps;
import jp.selmelor.widget.Toasts;

public class ManagementRestorePreference extends LocalizedPreference implements FileChooser.FileSelectionListener {
    private boolean methodChosen = false, directMethod = false;

    public ManagementRestorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens a readable-file chooser rooted at external storage. A false result makes onClick
     * request READ_EXTERNAL_STORAGE, with this preference's key as the identifier.
     */
    @Override
    public final boolean onPermissionGranted() {
        return FileChooser.chooseReadableFile(getContext(), R.string.dialog_file_choose_title,
                Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory(), this);
    }

    @Override
    public final void onFileSelected(File file) {
        // A chosen file goes straight to BackupDialogs.restoreFromFile, so the context must be a
        // HostActivity.
        BackupDialogs.restoreFromFile((HostActivity) getContext(), file);
    }

    @SuppressLint({"NewApi"})
    @Override
    protected void onClick() {
        if (methodChosen) {
            if (directMethod) {
                if (!onPermissionGranted()) {
                    PermissionRequester.requestPermissions((Activity) getContext(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, getKey());
                }
            } else {
                // The picked zip comes back to the hosting Activity's onActivityResult under
                // request code R.id.request_choose_restore_file, not to this preference.
                Intent file_chooser_intent = new Intent(Intent.ACTION_GET_CONTENT);
                file_chooser_intent.setType("application/zip");
                file_chooser_intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    ((Activity) ManagementRestorePreference.this.getContext())
                            .startActivityForResult(Intent.createChooser(file_chooser_intent,
                                    getContext().getString(R.string.dialog_file_choose_title)), R.id.request_choose_restore_file);
                } catch (ActivityNotFoundException ex) {
                    // If no app can handle GET_CONTENT, a toast reports that no file manager was
                    // found.
                    Toasts.show(R.string.toast_unfound_filemanager, true);
                }
            }
            // Both flags are reset here after either method, so the next click shows the list
            // again.
            methodChosen = false;
            directMethod = false;
        } else {
            // A timestamp of 0 is taken to mean there is no sync backup, so the sync entry is left
            // out.
            long backupTimestamp = BackupTimestamps.getBackupTimestamp(getContext());
            CharSequence[] base_methods = AndroidServices.getStringArray(R.array.pref_data_restore_methods);

            // The array is one entry longer only when a sync backup exists. For example, two base
            // methods give 2 entries without a timestamp and 3 with one.
            CharSequence[] methods = new CharSequence[base_methods.length + (backupTimestamp == 0 ? 0 : 1)];
            for (int i = 0; i < base_methods.length; i++)
                methods[i] = base_methods[i];

            if (backupTimestamp != 0)
                methods[base_methods.length] = AndroidServices.getLocalizedString(R.string.pref_management_restore_method_sync);
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setTitle(R.string.pref_management_restore_method);
            builder.setItems(methods, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Index 2 is handled as the sync entry, which matches the appended item when
                    // pref_data_restore_methods holds two entries. Sync restore calls
                    // showRestoreDialog with a null file and skips the flag step.
                    if (i == 2) {
                        //sync
                        BackupDialogs.showRestoreDialog((HostActivity) ManagementRestorePreference.this.getContext(), null);
                    } else {
                        // Index 0 means direct file restore; index 1 means the GET_CONTENT picker.
                        directMethod = (i == 0);
                        methodChosen = true;
                        ManagementRestorePreference.this.onClick();
                    }
                }
            });
            builder.setNegativeButton();
            DialogHelper.show(builder);
        }
    }
}
