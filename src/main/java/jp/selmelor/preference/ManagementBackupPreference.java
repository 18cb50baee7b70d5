/*
 * A preference that, when clicked, asks how to back up and then saves or shares the backup. The
 * first click shows a method list. Picking an item sets methodChosen and directMethod and calls
 * onClick again. That second call carries out the method and clears both flags, so the next click
 * starts with the list again.
 */
package jp.selmelor.preference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.AttributeSet;

import java.io.File;

import jp.selmelor.R;
import jp.selmelor.archive.BackupDialogs;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.backup2.FileChooser;
import jp.selmelor.util.PermissionRequester;

public class ManagementBackupPreference extends LocalizedPreference implements FileChooser.FileSelectionListener {
    /**
     * methodChosen is the step flag. directMethod records whether the first list item, direct save
     * to a file, was picked.
     */
    private boolean methodChosen = false, directMethod = false;

    public ManagementBackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens a writable-file chooser rooted at external storage. Its boolean result tells onClick
     * whether the write permission still has to be requested.
     */
    @Override
    public final boolean onPermissionGranted() {
        return FileChooser.chooseWritableFile(getContext(), R.string.dialog_folder_choose_title,
                Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory(), this);
    }

    @Override
    public final void onFileSelected(File file) {
        BackupDialogs.saveBackupToFile(getContext(), file);
    }

    @SuppressLint({"NewApi"})
    @Override
    protected void onClick() {
        if (methodChosen) {
            if (directMethod) {
                // When the chooser cannot open, WRITE_EXTERNAL_STORAGE is requested from the
                // hosting Activity, with this preference's key as the identifier. The cast
                // requires the context to be an Activity.
                if (!onPermissionGranted()) {
                    PermissionRequester.requestPermissions((Activity) getContext(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, getKey());
                }
            } else {
                BackupDialogs.shareBackup(getContext());
            }
            // Both flags are reset on every path of this branch, so the method list reappears on
            // the next click.
            methodChosen = false;
            directMethod = false;
        } else {
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setTitle(R.string.pref_management_backup_method);
            builder.setItemsFromResource(R.array.pref_data_backup_methods, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 means direct save to a file; any other item means share.
                    directMethod = (which == 0);
                    methodChosen = true;
                    ManagementBackupPreference.this.onClick();
                }
            });
            builder.setNegativeButton();
            DialogHelper.show(builder);
        }
    }
}
