/*
 * Shows a file or folder browser in a full-screen dialog built with DialogBuilder. The directory
 * on screen lives in builder.extra, which every listener reads and writes. Each move (parent
 * button, list tap, new folder, neutral button) updates the path text, the list adapter, the
 * parent button, the positive button's enabled state and the new-folder button. Readable mode
 * lists every entry and returns a tapped file. Writable mode lists folders only and returns the
 * shown directory through the positive button.
 */
package jp.selmelor.backup2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.selmelor.R;
import jp.selmelor.backup2.FileEntries.FileFilter;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.widget.Toasts;

@SuppressWarnings("WeakerAccess")
public final class FileChooser {

    /**
     * onFileSelected receives the chosen file, or the chosen folder in writable mode;
     * ManagementPreferenceFragment calls onPermissionGranted on a preference after a storage
     * permission is granted.
     */
    public interface FileSelectionListener {
        void onFileSelected(File selectedFile);
        boolean onPermissionGranted();
    }

    /**
     * Returns false without showing anything when read access to external storage is not granted.
     */
    public static boolean chooseReadableFile(@NonNull Context context, @StringRes int titleId, @NonNull File fileOrDir, @NonNull File defaultFileOrDir, @NonNull FileSelectionListener callback) {
        if (!PermissionChecks.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            return false;
        return chooseFile(context, titleId, fileOrDir, defaultFileOrDir, false, FileFilter.ALL, callback);
    }

    /**
     * The two public entry points always pair writable with the DIRECTORY filter. So in writable
     * mode the start folder has already passed canWrite.
     */
    public static boolean chooseWritableFile(@NonNull Context context, @StringRes int titleId, @NonNull File fileOrDir, @NonNull File defaultFileOrDir, @NonNull FileSelectionListener callback) {
        if (!PermissionChecks.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return false;
        return chooseFile(context, titleId, fileOrDir, defaultFileOrDir, true, FileFilter.DIRECTORY, callback);
    }

    /**
     * Returns true once it has either shown the dialog or shown the unavailable toast.
     */
    private static boolean chooseFile(final Context context, @StringRes int titleId, File fileOrDir, final File defaultFileOrDir, boolean writable, final FileFilter filter, final FileSelectionListener callback) {

        // Picks the start folder: the given one, then the default, then external storage, each
        // accepted only if it exists and, in folder mode, is writable. Example: a deleted given
        // path with an existing default starts at the default.
        if (!fileOrDir.exists() || (filter.equals(FileFilter.DIRECTORY) && !fileOrDir.canWrite())) {
            if (defaultFileOrDir.exists() && (!filter.equals(FileFilter.DIRECTORY) || defaultFileOrDir.canWrite()))
                fileOrDir = defaultFileOrDir;
            else {
                fileOrDir = Environment.getExternalStorageDirectory();
                if (!fileOrDir.exists() || (filter.equals(FileFilter.DIRECTORY) && !fileOrDir.canWrite())) {
                    Toasts.show(R.string.toast_unavailable, true);
                    // Even when no folder qualifies, this reports true, because the toast already
                    // told the user.
                    return true;
                }
            }
        }

        // builder.extra starts as the start folder and always holds the File now on screen.
        final DialogBuilder builder = new DialogBuilder(context);

        builder.extra = fileOrDir;
        // The custom title bar holds the title in text1, the path in text2, the parent button in
        // button1 and the new-folder button in button2.
        builder.setContentLayout(R.layout.base_titlebar_path);
        ((TextView)builder.contentView.findViewById(android.R.id.text1)).setText(AndroidServices.getLocalizedString(titleId));
        final TextView textView = (TextView)builder.contentView.findViewById(android.R.id.text2);
        final ImageButton parentDir = (ImageButton)builder.contentView.findViewById(android.R.id.button1);
        final ImageButton newFolder = (ImageButton)builder.contentView.findViewById(android.R.id.button2);
        textView.setText(fileOrDir.getPath());
        // getParentFile is null at the file system root, so the parent button is hidden there.
        parentDir.setVisibility(fileOrDir.getParentFile() != null ? View.VISIBLE : View.GONE);
        parentDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener repeats the same refresh steps after changing builder.extra; a
                // change to one should be made in all four.
                File current = ((File)builder.extra).getParentFile();
                builder.extra = current;
                final TextView textView = (TextView)builder.contentView.findViewById(android.R.id.text2);
                final ImageButton parentDir = (ImageButton)builder.contentView.findViewById(android.R.id.button1);
                final ImageButton newFolder = (ImageButton)builder.contentView.findViewById(android.R.id.button2);
                textView.setText(current.getPath());
                builder.dialog.getListView().setAdapter(new SimpleAdapter(builder.context,
                        FileEntries.listEntries(current, filter), R.layout.base_list_item_path,
                        FileEntries.entryKeys, FileEntries.entryViewIds));
                parentDir.setVisibility(current.getParentFile() != null ? View.VISIBLE : View.GONE);
                // The positive button is enabled only while the shown folder is writable.
                builder.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(current.canWrite());
                newFolder.setVisibility(writable && current.canWrite() ? View.VISIBLE : View.GONE);
            }
        });

        // INVISIBLE keeps the button's space in readable mode, while the refreshes after a move
        // use GONE instead.
        newFolder.setVisibility(writable ? View.VISIBLE : View.INVISIBLE);
        newFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existing folder names are stored lower-cased with the default locale so that
                // duplicates are caught regardless of case. Example: with "Backup" present, typing
                // "backup" disables OK. If listFiles returns null, the set stays empty.
                Set<String> folderFiles = new HashSet<>();
                File[] child = ((File)builder.extra).listFiles();
                if (child != null) {
                    for (File file : child) {
                        if (file.isDirectory())
                            folderFiles.add(file.getName().toLowerCase(Locale.getDefault()));
                    }
                }
                DialogBuilder folderBuilder = new DialogBuilder(context);
                folderBuilder.setTitle(R.string.dialog_folder_create_title);
                folderBuilder.showProgress = true;
                folderBuilder.tag = "";
                folderBuilder.setFooterLayout(R.layout.base_dialog_edit);
                folderBuilder.inputField = (EditText) folderBuilder.footerView.findViewById(android.R.id.edit);
                folderBuilder.checkBox = (CheckBox) folderBuilder.footerView.findViewById(android.R.id.checkbox);
                // The null listener is replaced below through getButton, so a tap on OK does not
                // close the folder dialog by itself; it closes only when mkdir succeeds.
                folderBuilder.setPositiveButton(null);
                folderBuilder.setNegativeButton();

                final AlertDialog folderDialog = DialogHelper.show(folderBuilder);
                folderBuilder.inputField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // OK is enabled only for non-empty text that matches no existing folder
                        // name.
                        folderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!s.toString().equals("") &&
                                !folderFiles.contains(s.toString().toLowerCase(Locale.getDefault())));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                folderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mkdir creates only the last level, so a name containing "/" whose middle
                        // folders don't exist fails and shows the toast.
                        File mkdir = new File(((File) builder.extra).getPath() + "/" + folderBuilder.inputField.getText().toString());
                        if (mkdir.mkdir()) {
                            // On success the browser moves into the new folder, and the folder
                            // dialog then closes.
                            builder.extra = mkdir;
                            final TextView textView = (TextView) builder.contentView.findViewById(android.R.id.text2);
                            final ImageButton parentDir = (ImageButton) builder.contentView.findViewById(android.R.id.button1);
                            final ImageButton newFolder = (ImageButton) builder.contentView.findViewById(android.R.id.button2);
                            textView.setText(mkdir.getPath());
                            builder.dialog.getListView().setAdapter(new SimpleAdapter(builder.context,
                                    FileEntries.listEntries(mkdir, filter), R.layout.base_list_item_path,
                                    FileEntries.entryKeys, FileEntries.entryViewIds));
                            parentDir.setVisibility(mkdir.getParentFile() != null ? View.VISIBLE : View.GONE);
                            builder.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(mkdir.canWrite());
                            newFolder.setVisibility(writable && mkdir.canWrite() ? View.VISIBLE : View.GONE);
                            folderDialog.dismiss();
                        } else {
                            Toasts.show(R.string.toast_uncreated_folder, true);
                        }
                    }
                });
            }
        });

        builder.cancelable = true;
        builder.indeterminate = true;
        builder.setTitle(android.R.string.untitled);
        // Each row is a Map built by FileEntries.listEntries for the folder and filter; the FILE
        // key holds the row's File.
        builder.setAdapter(new SimpleAdapter(context,
                        FileEntries.listEntries(fileOrDir, filter), R.layout.base_list_item_path,
                        FileEntries.entryKeys, FileEntries.entryViewIds),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        File selectedFile = (File) ((Map) parent.getItemAtPosition(position)).get(FileEntries.FileEntryKey.FILE.toString());
                        // Tapping a file hands it to the callback and closes the browser; tapping
                        // a folder moves into it.
                        if (selectedFile.isFile()) {
                            callback.onFileSelected(selectedFile);
                            builder.dialog.dismiss();
                        } else {
                            builder.extra = selectedFile;
                            final TextView textView = (TextView) builder.contentView.findViewById(android.R.id.text2);
                            final ImageButton parentDir = (ImageButton) builder.contentView.findViewById(android.R.id.button1);
                            final ImageButton newFolder = (ImageButton) builder.contentView.findViewById(android.R.id.button2);
                            textView.setText(selectedFile.getPath());
                            builder.dialog.getListView().setAdapter(new SimpleAdapter(builder.context,
                                    FileEntries.listEntries(selectedFile, filter), R.layout.base_list_item_path,
                                    FileEntries.entryKeys, FileEntries.entryViewIds));
                            parentDir.setVisibility(selectedFile.getParentFile() != null ? View.VISIBLE : View.GONE);
                            builder.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(selectedFile.canWrite());
                            newFolder.setVisibility(writable && selectedFile.canWrite() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
        // Only folder mode gets a positive button; it returns builder.extra as it is at the moment
        // of the tap.
        if (FileFilter.DIRECTORY.equals(filter)) {
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    callback.onFileSelected((File) builder.extra);
                }
            });
        }
        builder.setNegativeButton();
        // As with the folder dialog, the click handler is replaced after show, so the neutral
        // button jumps to the default folder without closing the browser.
        builder.setNeutralButton(null);
        final AlertDialog dialog =  DialogHelper.show(builder);

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as at the start: default, then external storage. If neither
                // qualifies, a toast appears and the view stays where it was.
                File current = defaultFileOrDir;
                if (!current.exists() || (filter.equals(FileFilter.DIRECTORY) && !current.canWrite())) {
                    current = Environment.getExternalStorageDirectory();
                    if (!current.exists() || (filter.equals(FileFilter.DIRECTORY) && !current.canWrite())) {
                        Toasts.show(R.string.toast_unfound_folder, true);
                        return;
                    }
                }
                builder.extra = current;
                final TextView textView = (TextView)builder.contentView.findViewById(android.R.id.text2);
                final ImageButton parentDir = (ImageButton)builder.contentView.findViewById(android.R.id.button1);
                final ImageButton newFolder = (ImageButton)builder.contentView.findViewById(android.R.id.button2);
                textView.setText(current.getPath());
                builder.dialog.getListView().setAdapter(new SimpleAdapter(builder.context,
                        FileEntries.listEntries(current, filter), R.layout.base_list_item_path,
                        FileEntries.entryKeys, FileEntries.entryViewIds));
                parentDir.setVisibility(current.getParentFile() != null ? View.VISIBLE : View.GONE);
                builder.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(current.canWrite());
                newFolder.setVisibility(writable && current.canWrite() ? View.VISIBLE : View.GONE);
            }
        });

        ((FrameLayout.LayoutParams) ((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams())
                .height = LinearLayout.LayoutParams.MATCH_PARENT;

        // The dialog's first content child is stretched to full height and the window to full
        // screen; the dialog's views and window are used after show, when they exist.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return true;
    }
}
