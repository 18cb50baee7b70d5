/*
 * Each method creates an empty marker file in the files directory. It returns true only when the
 * file is new, and false when the file already exists or an IOException occurs.
 * BackupAgent.onCreate checks the same names.
 */
package jp.selmelor.archive;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class BackupMarkers {
	
	public static boolean createPreferenceMarker(Context context) {
		try {
			return new File(context.getFilesDir(), "preference").createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
	
	public static boolean createDatabaseMarker(Context context) {
		try {
			return new File(context.getFilesDir(), "database").createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
	
	public static boolean createLocalizationMarker(Context context) {
		try {
			return new File(context.getFilesDir(), "localization").createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
	
}
