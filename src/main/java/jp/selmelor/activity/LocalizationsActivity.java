package jp.selmelor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.selmelor.R;
import jp.selmelor.adapter.LocalizationAdapter;
import jp.selmelor.archive.FileNames;
import jp.selmelor.archive.ZipUtils;
import jp.selmelor.backup2.BackupDialogs;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.backup2.FileChooser;
import jp.selmelor.backup2.LocalePickerTask;
import jp.selmelor.backup2.PermissionDialogs;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.data.TempFiles;
import jp.selmelor.localization.Localization;
import jp.selmelor.localization.LocalizationFiles;
import jp.selmelor.storage.StorageToasts;
import jp.selmelor.util.AccessibilityUtils;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.widget.Toasts;

/**
 * Lists the stored translations. A tap edits one, a long press uses or deletes it, and the menu
 * adds, imports and exports them.
 */
public class LocalizationsActivity extends HostActivity implements AdapterView.OnItemLongClickListener {

    private final List<Localization> localizations = new ArrayList<>();
    private LocalizationAdapter adapter;

    private final FileChooser.FileSelectionListener importListener = new FileChooser.FileSelectionListener() {
        @Override
        public void onFileSelected(File selectedFile) {
            importFile(selectedFile);
        }

        @Override
        public boolean onPermissionGranted() {
            return FileChooser.chooseReadableFile(LocalizationsActivity.this, R.string.dialog_file_choose_title,
                    Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory(), this);
        }
    };

    private final FileChooser.FileSelectionListener exportListener = new FileChooser.FileSelectionListener() {
        @Override
        public void onFileSelected(File selectedFile) {
            File zip = TempFiles.createBackupFile(selectedFile, localizations);
            FileNames.makeReadable(zip);
            StorageToasts.showSavePathToast(zip);
        }

        @Override
        public boolean onPermissionGranted() {
            return FileChooser.chooseWritableFile(LocalizationsActivity.this, R.string.dialog_folder_choose_title,
                    Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory(), this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AndroidServices.getLocalizedString(R.string.pref_management_translation_title));
        for (File file : LocalizationFiles.getLocalizationFiles(this))
            localizations.add(new Localization(file));
        adapter = new LocalizationAdapter(this, localizations);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Localization localization = adapter.getItem(position);
        Intent intent = new Intent(this, TranslationsActivity.class);
        intent.putExtra("jp.selmelor.intent.extra.locale.LANGUAGE", localization.locale.getLanguage());
        intent.putExtra("jp.selmelor.intent.extra.locale.COUNTRY", localization.locale.getCountry());
        startActivity(intent);
    }

    /**
     * Offers to use the translation for the app's texts (or to stop using it) and to delete it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Localization localization = adapter.getItem(position);
        final boolean active = PreferenceUtils.getBooleanPref(R.string.key_localization_enable)
                && FileNames.getPrefsName(localization.file).equals(PreferenceUtils.getStringPref(R.string.key_localization_name, null));
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.translation);
        builder.setItems(new CharSequence[] {
                AndroidServices.getLocalizedString(active ? R.string.disable : R.string.enable),
                AndroidServices.getLocalizedString(R.string.delete)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    PreferenceUtils.setActiveLocale(localization.locale);
                    PreferenceUtils.putBooleanPref(R.string.key_localization_enable, !active);
                    applyLocalization();
                } else {
                    confirmDelete(localization);
                }
            }
        });
        builder.setNegativeButton();
        DialogHelper.show(builder);
        return true;
    }

    private void confirmDelete(final Localization localization) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.dialog_confirmation_title);
        builder.setMessageFormat(R.string.dialog_delete_item_message, localization.toString());
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                localization.prefs.edit().clear().commit();
                if (StorageToasts.showDeleteResult(localization.file.delete()))
                    adapter.remove(localization);
                applyLocalization();
            }
        });
        builder.setNegativeButton();
        DialogHelper.show(builder);
    }

    /**
     * Takes the chosen translation into use here and in the service.
     */
    private void applyLocalization() {
        BaseApplication.setPreferences(PreferenceUtils.getActiveLocalizationPrefs());
        AccessibilityUtils.sendServiceAction("jp.selmelor.intent.action.LOCALIZATION_CHANGED");
        recreate();
    }

    /**
     * Unpacks a translation zip beside the stored translations and offers to import its locales.
     */
    private void importFile(File zip) {
        TempFiles.clearTempFiles(this);
        ZipUtils.extractToDirectory(zip, TempFiles.getTempDirectory(this).getPath() + "/" + TempFiles.PREFIX);
        List<Localization> imported = new ArrayList<>();
        File[] files = TempFiles.getTempDirectory(this).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.getName().startsWith(TempFiles.PREFIX))
                continue;
            Localization localization = new Localization(file);
            localization.modified = true;
            if (localization.hasPackageName())
                imported.add(localization);
        }
        if (imported.isEmpty()) {
            TempFiles.clearTempFiles(this);
            Toasts.show(R.string.toast_localization_unimported, true);
            return;
        }
        BackupDialogs.showLocalizationOverwriteDialog(this, localizations, imported, adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.localizations, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new:
                new Thread(new LocalePickerTask(localizations, PermissionDialogs.createLoadingDialog(this), this, adapter)).start();
                return true;
            case R.id.menu_import:
                BackupDialogs.showRestoreMethodDialog(this, localizations, importListener);
                return true;
            case R.id.menu_export:
                BackupDialogs.showExportDialog(this, exportListener, localizations);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == R.id.request_action_get_content && resultCode == Activity.RESULT_OK) {
            File zip = new File(getFilesDir(), "localization.zip");
            if (FileNames.copyUriToFile(this, data.getData(), zip.getPath()))
                importFile(zip);
            zip.delete();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        if (requestCode == R.id.request_read_external_storage_permission)
            importListener.onPermissionGranted();
        else if (requestCode == R.id.request_write_external_storage_permission)
            exportListener.onPermissionGranted();
    }
}
