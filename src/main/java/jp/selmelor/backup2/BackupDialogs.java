/*
 * Builds the backup and restore dialogs for localizations as chains: each positive or item click
 * builds and shows the next DialogBuilder, so the steps run in click order and the lists they were
 * given are filtered in place between them. Restore offers a storage-permission path, a system ZIP
 * picker and a restore driven by stored localization flags. The overwrite dialog adds new imports
 * at once and asks whether to replace or merge the ones that clash with existing localizations.
 * Export marks which localizations are enabled, then either asks for write permission or zips them
 * into app storage and shares the archive.
 */
package jp.selmelor.backup2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.selmelor.R;
import jp.selmelor.adapter.LocalizationAdapter;
import jp.selmelor.archive.FileNames;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.data.TempFiles;
import jp.selmelor.localization.Localization;
import jp.selmelor.util.PermissionRequester;
import jp.selmelor.storage.StorageToasts;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.LocalizationPrefs;
import jp.selmelor.widget.Toasts;

public final class BackupDialogs{

	// ファイルインポートの選択ダイアログを表示
	public static void showRestoreMethodDialog(
			final Activity activity,
			final List<Localization> localizations,
			final FileChooser.FileSelectionListener listener ) {
		final Map<String, Boolean> flags = LocalizationPrefs.getLocalizationFlags( activity );
		// The sync entry is offered only when at least one localization flag is stored; extra is
		// then 1 and the array grows by one slot.
		final int extra = flags.size() != 0 ? 1 : 0;
		final CharSequence[] methods_base = AndroidServices.getStringArray( R.array.pref_data_restore_methods );
		CharSequence[] methods = new CharSequence[ methods_base.length + extra ];
		
		for ( int i = 0; i < methods_base.length; ++i ){
			methods[i] = methods_base[i];
		}
		if ( extra == 1 ){
			// The appended entry takes index methods_base.length, and the switch below handles it
			// as case 2, so this only lines up while the base array holds two entries.
			methods[ methods_base.length ] = AndroidServices.getLocalizedString( R.string.pref_management_restore_method_sync );
		}
		
		DialogBuilder builder = new DialogBuilder( activity );
		builder.setTitle( R.string.dialog_import_methods_title );
		builder.setItems( methods, new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint( "InlinedApi" )
			public void onClick( DialogInterface _dialog, int _id ) {
				switch( _id ){
				case 0:
					// The listener reports whether access is already granted; when it is not, the
					// request is sent and its answer reaches the activity under this R.id request
					// code rather than here.
					if ( !listener.onPermissionGranted() ){
						PermissionRequester.request( activity,
								new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
								R.id.request_read_external_storage_permission );
					}
					break;
				case 1://表示：ZIPファイル解凍
					// CATEGORY_OPENABLE limits the picker to content that can be opened as a
					// stream; the chosen ZIP comes back through onActivityResult with
					// request_action_get_content.
					Intent getContentIntent = new Intent( Intent.ACTION_GET_CONTENT );
					getContentIntent.setType( "application/zip" );
					getContentIntent.addCategory( Intent.CATEGORY_OPENABLE );
					
					try{
						activity.startActivityForResult(
								Intent.createChooser( getContentIntent, activity.getString( R.string.dialog_file_choose_title ) ),
								R.id.request_action_get_content );
					}catch ( ActivityNotFoundException e ){
						// Shown when no activity can take the chooser intent, so the dialog closes
						// without a crash.
						Toasts.show( R.string.toast_unfound_filemanager, true );
					}
					break;
				case 2:
					showLocalizationRestoreDialog( activity, localizations );
					break;
				}
			}
		} );
		builder.setNegativeButton();
		DialogHelper.show( builder );
	}
	
	
	public static void showLocalizationRestoreDialog(
			final Activity activity,
			final List<Localization> existing ){
		final List<Localization> localizations = new ArrayList<>();
		
		// Each flag key is split on underscores, and its third and fourth parts become language
		// and country; for example, a key of a_b_ja_JP gives Locale("ja", "JP"). A key with fewer
		// than four parts would throw here.
		for ( Map.Entry<String, Boolean> entry : LocalizationPrefs.getLocalizationFlags( activity ).entrySet() ){
			String[] extracts = entry.getKey().split( "_" );
			localizations.add( new Localization( new Locale( extracts[2], extracts[3] ) ) );
		}
		
		// Every item starts checked; the multi-choice list writes the user's toggles back into
		// this same array, which the positive button reads.
		final boolean[] checked = new boolean[ localizations.size() ];
		for ( int i = 0; i < localizations.size(); ++i ){
			checked[i] = true;
		}
		
		DialogBuilder builder = new DialogBuilder( activity );
		builder.setTitle( R.string.Import );
		builder.setMultiChoiceItems( localizations, checked );
		builder.setPositiveButton( new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Walks backwards so remove(i) never shifts an index that is still to be visited.
				// Every item's flag is saved first, checked or not, and afterwards only the
				// checked items already present in existing are left. For example, with three
				// items checked true, false, true and only the first in existing, one item
				// remains.
				for ( int i = localizations.size() - 1; i >= 0; --i ){
					LocalizationPrefs.setLocalizationFlag( activity, FileNames.getPrefsName( localizations.get(i).file ), checked[i] );
					if ( checked[i] ){
						if ( !existing.contains( localizations.get(i) ) ){
							localizations.remove( i );
						}
					}else{
						localizations.remove( i );
					}
				}
				
				// With nothing left to confirm, the temporary import files are cleared and no
				// second dialog opens.
				if ( localizations.size() == 0 ){
					TempFiles.clearTempFiles( activity );
					return;
				}
				
				StringBuffer buffer = new StringBuffer();
				for ( Localization localization : localizations ){
					buffer.append( "\n・" );
					buffer.append( localization.toString() );
				}
				
				DialogBuilder builder = new DialogBuilder( activity );
				builder.setTitle( R.string.dialog_confirmation_title );
				// The remaining names are joined one per line, each starting with a bullet, and
				// put into the confirmation message.
				builder.setMessageFormat( R.string.dialog_localization_restore_message, buffer.toString() );
				builder.setPositiveButton( new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface _dialog, int _id ) {
						// Confirming only clears the temporary files; cancelling leaves them in
						// place.
						TempFiles.clearTempFiles( activity );
					}
				});
				builder.setNegativeButton();
				DialogHelper.show( builder );
			}
		} );
		builder.setNegativeButton();
		DialogHelper.show( builder );
	}
	
	
	// ロケールインポートダイアログを表示
	public static void showLocalizationOverwriteDialog(
			final Activity activity,
			final List<Localization> existing,
			final List<Localization> imported,
			final LocalizationAdapter adapter ){
		final boolean[] checked = new boolean[ imported.size() ];
		// Becomes true when any imported localization reports that it does not belong to the
		// current package; this adds a warning button that opens the caution dialog.
		boolean foreign_creator = false;
		for ( int i = 0; i < imported.size(); ++i ){
			checked[i] = true;
			if ( !imported.get(i).isCurrentPackage() ){
				foreign_creator = true;
			}
		}
		
		DialogBuilder builder = new DialogBuilder( activity );
		builder.setTitle( R.string.Import );
		if ( foreign_creator ){
			builder.setContentLayout( R.layout.button_warning );
			builder.contentView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View _v ) {
					showImportCautionDialog( activity );
				}
			});
		}
		builder.setMultiChoiceItems( imported, checked );
		builder.setPositiveButton( new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ){
				// Backwards for the same reason as the restore dialog, so removals keep the
				// remaining indices valid. A checked import that is new is renamed into place,
				// added to the adapter and dropped from the list; unchecked ones are dropped too,
				// so only checked imports that clash with existing ones remain.
				for ( int i = imported.size() - 1; i >= 0; --i ){
					if ( checked[i] ){
						if ( !existing.contains( imported.get(i) ) ){
							//ファイルリネーム
							imported.get(i).renameToLocaleFile();
							// A fresh Localization is built from the locale after the rename, and
							// this object, not the imported one, is the one stamped and added to
							// the adapter.
							Localization localization = new Localization( imported.get(i).locale );
							if ( !localization.isCurrentPackage() ){
								//パッケージ名
                                localization.prefs.edit().putString(
										BaseApplication.getContext().getString( R.string.key_localization_package ),
										BaseApplication.getContext().getPackageName()
                                ).commit();
							}
							adapter.add( localization );
							
							imported.remove( i );
						}
					}else{
						imported.remove( i );
					}
				}
				
				// No clashes remain, so the activity is recreated to show the added entries and no
				// replace or merge dialog is needed.
				if ( imported.size() == 0 ){
					activity.recreate();
					Toasts.show( R.string.toast_imported, true );
					return;
				}
				
				StringBuffer buffer = new StringBuffer();
				for ( Localization localization : imported ){
					buffer.append( "\n・" );
					buffer.append( localization.toString() );
				}
				
				DialogBuilder builder = new DialogBuilder( activity );
				builder.setTitle( R.string.dialog_selection_title );
				builder.setMessageFormat( R.string.dialog_localization_overwrite_message, buffer.toString() );
				builder.positiveTextRes = R.string.replace;
				builder.setPositiveButton( new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface _dialog, int _id ) {
						for ( Localization localization : imported ){
							// Replace renames every clashing import over the existing file,
							// discarding its current values.
							localization.renameToLocaleFile();
						}
						
						Toasts.show( R.string.toast_imported, true );
						activity.recreate();
					}
				} );
				builder.neutralTextRes = R.string.marge;
				builder.setNeutralButton( new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// Merge runs on a background thread behind a loading dialog, because it
						// reads and writes every localizable string for every clashing locale.
						final ProgressDialog progress = PermissionDialogs.createLoadingDialog( activity );
						
						new Thread( new Runnable() {
							@Override
							public void run() {
								List<String> resourceNames = new ArrayList<String>();
								for ( Integer id : BaseApplication.getInstance().getLocalizableResourceIds() ){
									String resourceName = activity.getResources().getResourceEntryName( id );
									if ( resourceName != null ){
										// Only resources that are not excluded and whose default
										// text is not empty are merged.
										if ( !TempFiles.isExcluded( resourceName ) && !activity.getString(id).equals("") ){
											resourceNames.add( resourceName );
										}
									}
								}
								
								for ( Localization imported_package : imported ){
									final Localization localization = new Localization( imported_package.locale );
									SharedPreferences.Editor edit = localization.prefs.edit();
									for ( String key : resourceNames ){
										// Fills gaps only: a key is copied when the existing value
										// is empty and the imported one is not. For example, a
										// blank local x with imported "Hello" becomes "Hello",
										// while a local y of "Hi" is kept.
										if ( localization.prefs.getString( key, "" ).equals("")
												&& !imported_package.prefs.getString( key, "" ).equals("") ){
											edit.putString( key, imported_package.prefs.getString( key, "" ) );
										}
									}
									// commit writes synchronously, which is acceptable here
									// because this runs off the main thread.
									edit.commit();
								}
								
								TempFiles.clearTempFiles( activity );
								
								// Dismissing the dialog, showing the toast and recreating the
								// activity touch the UI, so they are posted to the main-thread
								// handler.
								BaseApplication.getHandler().post( new Runnable() {
									@Override
									public void run() {
										progress.dismiss();
										Toasts.show( R.string.toast_imported, true );
										activity.recreate();
									}
								} );
							}
						} ).start();
					}
				} );
				builder.setNegativeButton();
				builder.lollipopStyle = true;
				DialogHelper.show( builder );
			}
		} );
		builder.setNegativeButton();
		DialogHelper.show( builder );
	}
	
	
	public static void showImportCautionDialog( Context context ){
		DialogBuilder builder = new DialogBuilder( context );
		builder.setTitle( R.string.dialog_caution_title );
		builder.setMessage( R.string.dialog_localization_import_caution_message );
		// The caution dialog has only a close button and changes nothing.
		builder.negativeTextRes = R.string.close;
		builder.setNegativeButton();
		DialogHelper.show( builder );
	}

	
	// ファイルエクスポートの選択ダイアログを表示
	public static void showExportDialog(
			final Activity activity,
			final FileChooser.FileSelectionListener listener,
			final List<Localization> localizations ){
		final boolean[] checked = new boolean[ localizations.size() ];
		for ( int i = 0; i < localizations.size(); i++ ){
			checked[i] = true;
		}
		
		DialogBuilder builder = new DialogBuilder( activity );
		builder.setTitle( R.string.export );
		builder.setMultiChoiceItems( localizations, checked );
		builder.setPositiveButton( new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _id) {
				// Each localization's enabled flag is set from its checkbox; unchecked ones stay
				// in the list but are marked as disabled for the export that follows.
				for ( int i = localizations.size() - 1; i >= 0; --i ){
					localizations.get( i ).enabled = checked[i];
				}
				
				DialogBuilder builder = new DialogBuilder( activity );
				builder.setTitle( R.string.dialog_export_methods_title );
				builder.setItemsFromResource( R.array.pref_data_backup_methods, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface _dialog, int _id ){
						switch( _id ){
						case 0:
							if ( !listener.onPermissionGranted() ){
								PermissionRequester.request( activity,
										new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
										R.id.request_write_external_storage_permission );
							}
							break;
						case 1://ZIP圧縮
							// The archive is built in the app's private files directory; when no
							// file results, a save-failure toast is shown instead.
							File backup = TempFiles.createBackupFile( activity.getFilesDir(), localizations );
							if ( backup.exists() ){
								// The FileProvider authority is the package name, so it must match
								// the provider authority declared for this app.
								Uri backupUri = FileProvider.getUriForFile( activity, activity.getPackageName(), backup );

								Intent shareIntent = new Intent( Intent.ACTION_SEND );
								shareIntent.setType( "application/zip" );
								shareIntent.putExtra( Intent.EXTRA_STREAM, backupUri );
								
								// The grant flags let the app chosen in the share sheet open the
								// content URI without storage permission.
								shareIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
								
								activity.startActivity( Intent.createChooser( shareIntent, null ) );
							}else{
								StorageToasts.showSaveResult( false, true );
							}
							break;
						}
					}
				} );
				builder.setNegativeButton();
				DialogHelper.show( builder );
			}
		} );
		builder.setNegativeButton();
		DialogHelper.show( builder );
	}
}
