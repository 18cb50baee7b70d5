/*
 * Platform backup agent. onCreate registers backup helpers according to marker files, onBackup
 * records a timestamp each time it runs, and backup and restore are run one at a time under a
 * shared lock. Marker files are looked up through the application context, so the getFilesDir
 * override here does not move them.
 */
package jp.selmelor.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.selmelor.R;
import jp.selmelor.archive.FileNames;
import jp.selmelor.provider.DataProviderBase;
import jp.selmelor.localization.LocalizationFiles;
import jp.selmelor.util.LocalizationPrefs;

public class BackupAgent extends BackupAgentHelper {
	
	// 同期管理用
	static final Object[] backupLock = new Object[0];
	
	
	@Override
	public void onCreate() {
		// マーカーファイルがある項目はバックアップ対象から外す
		if(!new File(getApplicationContext().getFilesDir(), "preference").exists()) addHelper("preference", new SharedPreferencesBackupHelper(this, getPackageName() + "_timestamps", getPackageName() + "_localizations", getPackageName() + "_preferences"));
		// The database is registered only while DataProviderBase.instance is set, in addition to
		// the marker check.
		if(!new File(getApplicationContext().getFilesDir(), "database").exists() && DataProviderBase.instance != null) addHelper("database", new FileBackupHelper(this, getPackageName() + ".db"));
		
		// 有効なローカライズを復元
		List<String> activeLocalizations = new ArrayList<String>();
		// With no marker, the localization list is cleared and every local localization file is
		// flagged inactive before the restore. Their names are still registered, so a restore can
		// bring their data back. With the marker, only files already flagged active are
		// registered.
		if(!new File(getApplicationContext().getFilesDir(), "localization").exists()) {
			getSharedPreferences(getPackageName() + "_localizations", MODE_MULTI_PROCESS).edit().clear().commit();
			for(File localization : LocalizationFiles.getLocalizationFiles(this)) {
				String name = FileNames.getPrefsName(localization);
				LocalizationPrefs.setLocalizationFlag(BackupAgent.this, name, false);
				activeLocalizations.add(name);
			}
		} else {
			for(Map.Entry<String, Boolean> entry : LocalizationPrefs.getLocalizationFlags(BackupAgent.this).entrySet()) if(entry.getValue()) activeLocalizations.add(entry.getKey());
		}
		// With no localization names, no localization helper is registered at all.
		if(activeLocalizations.size() > 0) addHelper("localization", new SharedPreferencesBackupHelper(BackupAgent.this, activeLocalizations.toArray(new String[0])));
	}
	
	/**
	 * Returns the database directory, so FileBackupHelper resolves the relative ".db" name there
	 * instead of in the normal files directory.
	 */
	@Override
	public File getFilesDir() {
		return getDatabasePath(getPackageName() + ".db").getParentFile();
	}
	
	/**
	 * The timestamp is committed before super.onBackup runs, so the timestamps preferences can go
	 * out with this same backup pass.
	 */
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		// タイムスタンプを保存する
		getSharedPreferences(getPackageName() + "_timestamps", MODE_MULTI_PROCESS).edit()
		.putLong(getString(R.string.key_backup), System.currentTimeMillis()).commit();
		
		synchronized(backupLock) {
			super.onBackup(oldState, data, newState);
		}
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		synchronized(backupLock) {
			super.onRestore(data, appVersionCode, newState);
		}
	}
	
}
