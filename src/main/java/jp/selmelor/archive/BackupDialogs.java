/*
 * Builds, shares and saves the app's backup archive and runs the restore and reset dialogs.
 * createBackupZip zips the default preferences file, the database and every localization file, and
 * sets the package name as the zip comment. Both restore entry points check that comment before
 * they open showRestoreDialog. With an archive, the dialog extracts the checked entries. With a
 * null archive, it asks the platform backup service to restore, first leaving marker files that
 * tell BackupAgent which items to skip. Every successful restore or reset ends in
 * reloadAfterRestore, and work from the background thread reaches the UI through mainHandler.
 */
package jp.selmelor.archive;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.selmelor.R;
import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.provider.DataProviderBase;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.localization.LocalizationFiles;
import jp.selmelor.util.AccessibilityUtils;
import jp.selmelor.storage.StorageToasts;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.BackupTimestamps;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.widget.Toasts;

public final class BackupDialogs {
	
	/**
	 * Built at class load with no Looper argument, so it is bound to the looper of the thread that
	 * first uses the class. The restore worker thread posts its results here, and the cloud
	 * restore timeout is queued here. restoreFinished clears every pending callback on it.
	 */
	private static final Handler mainHandler = new Handler();
	/**
	 * Only digits and hyphens, so the formatted time can sit inside a file name. Every new archive
	 * name gets the time of the call.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
	
	/**
	 * Files are listed whether or not they exist, because zipFiles skips missing ones. Entries are
	 * stored under their base names, so the preferences XML name and the database name used here
	 * must match the keys that showRestoreDialog puts in its extraction map.
	 */
	private static List<File> getBackupFiles(Context context) {
		List<File> files = new ArrayList<File>();
		files.add(new File(context.getApplicationInfo().dataDir + "/shared_prefs/" + context.getPackageName() + "_preferences.xml"));
		files.add(context.getDatabasePath(context.getPackageName() + ".db"));
		for(File localization : LocalizationFiles.getLocalizationFiles(context)) files.add(localization);
		return files;
	}
	
	/**
	 * The name is "backup_", the package name with the prefix pattern removed, the device model
	 * and the current time. The package name passed as the zip comment is what restoreFromFile and
	 * restoreFromUri later compare against.
	 */
	private static File createBackupZip(Context context, File path) {
		// バックアップファイル生成
		File zip = new File(path, "backup_" + context.getPackageName().replaceAll("jp.selmelor.", "") + "_" + Build.MODEL + "_" + dateFormat.format(new Date()) + ".zip");
		// The boolean from zipFiles is dropped. Callers check the file instead, and a failed write
		// leaves no file because zipFiles deletes its output.
		ZipUtils.zipFiles(getBackupFiles(context), zip, context.getPackageName());
		return zip;
	}
	
	public static void shareBackup(Context context) {
		// Empties the private files directory first, including any restore markers or an old
		// backup.zip, so only the new archive lives there. Deleting a subdirectory only works when
		// it is empty.
		for(File file : context.getFilesDir().listFiles()) file.delete();
		File zip = createBackupZip(context, context.getFilesDir());
		if(zip.exists()) {
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), zip);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/zip");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// Lets the app picked in the chooser open the FileProvider URI without any storage
			// permission of its own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			try {
				context.startActivity(Intent.createChooser(intent, null));
			} catch (Exception ignored) {
				// Raised when no activity can take the chooser, for example when no share target
				// is installed.
				Toasts.show(R.string.toast_unshared_app, true);
			}
		} else {
			// A missing archive means zipping failed and its partial output was already deleted.
			StorageToasts.showSaveResult(false, true);
		}
	}
	
	/**
	 * Writes straight into the chosen directory and makes the file readable for other apps. The
	 * path toast is shown even if the archive was not created.
	 */
	public static void saveBackupToFile(Context context, File destination) {
		File zip = createBackupZip(context, destination);
		FileNames.makeReadable(zip);
		
		StorageToasts.showSavePathToast(zip);
	}
	
	public static void restoreFromFile(final HostActivity activity, final File zip) {
		String comment = ZipUtils.readZipComment(zip);
		// readZipComment returns null for unreadable files or files with no end record, so those
		// fall through to the error toast too.
		if(comment != null && comment.equals(activity.getPackageName())) showRestoreDialog(activity, zip);
		else Toasts.show(R.string.toast_restore_error, true);
	}
	
	public static void restoreFromUri(final HostActivity activity, final Uri uri) {
		final DialogBuilder builder = new DialogBuilder(activity);
		builder.setMessage(R.string.pref_management_restore_wait);
		builder.dismissOnClick = false;
		final ProgressDialog progressDialog = DialogHelper.createProgressDialog(builder);
		
		// Copying the URI runs off the UI thread. The worker first empties the files directory,
		// then copies the content to files/backup.zip. On success it posts showRestoreDialog to
		// the main thread; on failure it deletes the copy and posts an error toast.
		Thread thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				// バックアップファイル読み込み
				// 一時ディレクトリをクリア
				for(File file : activity.getFilesDir().listFiles()) file.delete();
				// 一時ディレクトリにバックアップをコピー
				final File zip = new File(activity.getFilesDir(), "backup.zip");
				boolean read = FileNames.copyUriToFile(activity, uri, zip.getPath());
				progressDialog.dismiss();
				if(read && zip.exists()) {
					// コメント読み取り
					String comment = ZipUtils.readZipComment(zip);
					if(comment != null && comment.equals(activity.getPackageName())) {
						// 読み取り成功
						mainHandler.post(new Runnable() {
							@Override
							public final void run() {
								showRestoreDialog(activity, zip);
							}
						});
						// Returns early so a valid archive never reaches the cleanup and error
						// path below.
						return;
					}
				}
				// 失敗
				zip.delete();
				// Also covers a copy that succeeded but whose comment is missing or names another
				// package.
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						Toasts.show(R.string.toast_restore_error, true);
					}
				});
			}
		});
		thread.start();
	}
	
	public static void showRestoreDialog(final HostActivity activity, final File zip) {
		long syncTimestamp = BackupTimestamps.getBackupTimestamp(activity);
		
		final DialogBuilder builder = new DialogBuilder(activity);
		builder.setTitle(R.string.pref_management_restore_title);
		builder.setFooterLayout(R.layout.base_dialog_restore);
		// A null zip means a cloud restore, so the footer shows when the last backup happened,
		// using BackupTimestamps.
		if(zip == null) {
			TextView syncMessage = (TextView)builder.footerView.findViewById(android.R.id.text1);
			syncMessage.setText(AndroidServices.getFormattedString(R.string.pref_management_restore_sync_message, DateUtils.formatDateTime(activity, syncTimestamp, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME)));
		}
		
		final TextView annotation = (TextView)builder.footerView.findViewById(android.R.id.text2);
		// The text2 content from the layout acts as a switch. When it is empty, the annotation and
		// the database checkbox are hidden and the preferences checkbox is disabled. The positive
		// click and reset paths only restore the database while that checkbox is visible.
		annotation.setVisibility(annotation.getText().equals("") ? View.GONE : View.VISIBLE);
		final CheckBox prefsCheckBox = (CheckBox)builder.footerView.findViewById(android.R.id.icon1);
		final CheckBox dbCheckBox = (CheckBox)builder.footerView.findViewById(android.R.id.icon2);
		
		prefsCheckBox.setEnabled(!annotation.getText().equals(""));
		prefsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the positive button usable only while at least one box is checked.
				// builder.dialog must already exist when a box changes, which holds once the
				// dialog is shown.
				builder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(prefsCheckBox.isChecked() || dbCheckBox.isChecked());
			}
		});
		
		dbCheckBox.setVisibility(annotation.getText().equals("") ? View.GONE : View.VISIBLE);
		dbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				builder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(prefsCheckBox.isChecked() || dbCheckBox.isChecked());
			}
		});
		
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Maps each archive entry name to its absolute destination, for example the
				// package name plus "_preferences.xml" maps to dataDir/shared_prefs/ followed by
				// the same name. Only the zip branch uses this map.
				Map<String, String> entries = new HashMap<String, String>();
				
				if(prefsCheckBox.isChecked()) entries.put(activity.getPackageName() + "_preferences.xml", activity.getApplicationInfo().dataDir + "/shared_prefs/" + activity.getPackageName() + "_preferences.xml");
				else if(zip == null) BackupMarkers.createPreferenceMarker(activity);
				// DBを復元しない場合はマーカを作成
				if(dbCheckBox.isChecked() && dbCheckBox.getVisibility() == View.VISIBLE) entries.put(activity.getPackageName() + ".db", activity.getDatabasePath(activity.getPackageName() + ".db").getPath());
				else if(zip == null) BackupMarkers.createDatabaseMarker(activity);
				
				// localizationマーカを作成
				if(zip == null) {
					// In the cloud path the localization marker is always created. BackupAgent
					// then keeps the existing localization flags and restores only the
					// localizations already flagged active, instead of resetting them all.
					BackupMarkers.createLocalizationMarker(activity);
					
					DialogBuilder waitBuilder = new DialogBuilder(activity);
					waitBuilder.setMessage(R.string.pref_management_restore_wait);
					waitBuilder.dismissOnClick = false;
					// All three markers are removed when the wait dialog closes, so later backups
					// again include every item.
					waitBuilder.onDismissListener = new DialogInterface.OnDismissListener() {
						@Override
						public final void onDismiss(DialogInterface dialog) {
							// 成否に関わらずマーカーをクリア
							activity.deleteFile("preference");
							activity.deleteFile("database");
							activity.deleteFile("localization");
						}
					};
					final ProgressDialog waitDialog = DialogHelper.createProgressDialog(waitBuilder);
					
					try {
						new BackupManager(activity).requestRestore(new RestoreObserver() {
							@Override
							public void restoreStarting(int numPackages) {}
							
							@Override
							public final void restoreFinished(int error) {
								// Clears everything pending on mainHandler, which includes the
								// timeout runnable, so a finished restore does not also report a
								// timeout.
								mainHandler.removeCallbacksAndMessages(null);
								waitDialog.dismiss();
								if(error == 0) {
									Toasts.show(R.string.toast_restore_completed, true);
									reloadAfterRestore(activity);
								} else {
									Toasts.show(R.string.toast_sync_failed, true);
								}
							}
							
							
							@Override
							public void onUpdate(int nowBeingRestored, String currentPackage) {}
						});
						// 10秒でタイムアウト
						mainHandler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								// Runs only if restoreFinished has not cleared the handler first.
								// A restoreFinished that arrives later still dismisses the dialog
								// and shows its own toast.
								waitDialog.dismiss();
								Toasts.show(R.string.toast_sync_failed, true);
							}
						}, 10000);
					} catch(Exception e) {
						// requestRestore itself failed, so no observer callback will follow.
						waitDialog.dismiss();
						Toasts.show(R.string.toast_sync_failed, true);
					}
				} else {
					// extractEntries is true only if at least one checked entry was found and
					// written. An archive without the checked entries therefore reports failure.
					if(ZipUtils.extractEntries(zip, entries)) {
						Toasts.show(R.string.toast_restore_completed, true);
						reloadAfterRestore(activity);
					} else {
						Toasts.show(R.string.toast_restore_failed, true);
					}
				}
			}
		});
		
		builder.setNegativeButton();
		// Deletes only files/backup.zip, the copy made by restoreFromUri. An archive opened
		// through restoreFromFile elsewhere is left in place.
		builder.onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialog) {
				// 一時バックアップzipを削除
				File zip = new File(activity.getFilesDir(), "backup.zip");
				if(zip.exists()) zip.delete();
			}
		};
		
		DialogHelper.show(builder);
	}
	
	/**
	 * Uses the same checkbox rules as the restore dialog. Checked preferences are cleared with a
	 * synchronous commit, and the database is deleted by name. The completion toast and the reload
	 * follow whatever was cleared.
	 */
	public static void showResetDialog(final HostActivity activity) {
		// リセットダイアログ表示
		final DialogBuilder builder = new DialogBuilder(activity);
		builder.setTitle(R.string.pref_management_reset_title);
		builder.setFooterLayout(R.layout.base_dialog_reset);
		final TextView annotation = (TextView)builder.footerView.findViewById(android.R.id.text2);
		annotation.setVisibility(annotation.getText().equals("") ? View.GONE : View.VISIBLE);
		final CheckBox prefsCheckBox = (CheckBox)builder.footerView.findViewById(android.R.id.icon1);
		final CheckBox dbCheckBox = (CheckBox)builder.footerView.findViewById(android.R.id.icon2);
		
		prefsCheckBox.setEnabled(!annotation.getText().equals(""));
		prefsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				builder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(prefsCheckBox.isChecked() || dbCheckBox.isChecked());
			}
		});
		
		dbCheckBox.setVisibility(annotation.getText().equals("") ? View.GONE : View.VISIBLE);
		dbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				builder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(prefsCheckBox.isChecked() || dbCheckBox.isChecked());
			}
		});
		
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// リセット
				if(prefsCheckBox.isChecked()) PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
				// Visibility is checked as well, so a hidden but checked box never deletes the
				// database.
				if(dbCheckBox.isChecked() && dbCheckBox.getVisibility() == View.VISIBLE) activity.deleteDatabase(activity.getPackageName() + ".db");
				
				Toasts.show(R.string.toast_reset_completed, true);
				reloadAfterRestore(activity);
			}
		});
		
		builder.setNegativeButton();
		DialogHelper.show(builder);
	}
	
	/**
	 * Makes the settings fragment and PreferenceUtils reopen the preferences in multi-process
	 * mode, so the files written by restore or reset are read again. It then sets the first-run
	 * flag, runs initDefaultPreferences and runThirdPhase, recreates the activity, and signals the
	 * accessibility service to refresh.
	 */
	private static void reloadAfterRestore(final HostActivity activity) {
		// 設定画面にプリファレンスを読み直させる
		if(activity.currentFragment != null) activity.currentFragment.getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
		// 復元したファイルを書き込み前に読み直させる (MODE_MULTI_PROCESS で開くと変更が再読込される)
		PreferenceUtils.getSharedPrefs(activity.getPackageName() + "_preferences");
		
		// Written after the preferences are reopened, so the flag lands in the newly loaded data
		// rather than in the stale cache.
		PreferenceUtils.putBooleanPref(R.string.key_firstrun, true);
		BaseApplication.initDefaultPreferences();
		DataProviderBase.runThirdPhase();
		activity.recreate();
		
		// サービスを初期化
		AccessibilityUtils.refreshAccessibility();
		// サービスに復元を通知
		AccessibilityUtils.sendServiceAction("jp.selmelor.intent.action.SERVICE_REFRESH");
		AccessibilityUtils.sendServiceAction("jp.selmelor.intent.action.SWITCH_STATE_CHANGED");
		
		// ローカライズ設定を読み直す
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				// Runs 100 ms later on a handler for the calling thread. It applies the active
				// localization preferences if there are any, or if the application reports its
				// preferences as ready, and passes null in the latter case.
				final SharedPreferences localizationPrefs = PreferenceUtils.getActiveLocalizationPrefs();
				if(localizationPrefs != null || BaseApplication.isPreferencesReady()) {
					BaseApplication.setPreferences(localizationPrefs);
					activity.refreshPreferences();
					AccessibilityUtils.refreshAccessibility();
					AccessibilityUtils.sendServiceAction("jp.selmelor.intent.action.LOCALIZATION_CHANGED");
				}
			}
		}, 100);
	}
	
}
