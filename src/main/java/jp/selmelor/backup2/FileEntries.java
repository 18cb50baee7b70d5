/*
 * Lists the immediate children of a directory as maps for a simple two-column list, keyed by
 * FileEntryKey names. entryKeys and entryViewIds are parallel arrays: ICON goes to
 * android.R.id.icon and NAME to text1, while FILE rides along unshown so a click can recover the
 * File.
 */
package jp.selmelor.backup2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selmelor.R;

public final class FileEntries{
	
	public enum FileFilter{
		ALL, DIRECTORY, FILE;
	}
	
	public enum FileEntryKey{
		ICON, NAME, FILE;
	}
	
	public static final String[] entryKeys = new String[]{
		FileEntryKey.ICON.toString(),
		FileEntryKey.NAME.toString(),
	};
	
	public static final int[] entryViewIds = new int[]{
		android.R.id.icon,
		android.R.id.text1
	};
	
	public static List<Map<String, ?>> listEntries( File dir, FileFilter filter ){
		List<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
		// A null directory, or a null filter that matches no branch, gives an empty list.
		if ( dir == null ) return entries;
		
		if ( FileFilter.ALL.equals(filter) || FileFilter.DIRECTORY.equals(filter) ){
			File[] files = dir.listFiles();
			if ( files != null ){
				for ( File file : files ){
					// Folders are listed only when both readable and writable, while files below
					// need read access only.
					if ( file.canRead() && file.canWrite() && file.isDirectory() ){
						Map<String, Object> entry = new HashMap<>();
						entry.put( FileEntryKey.ICON.toString(), R.drawable.ic_folder );
						entry.put( FileEntryKey.NAME.toString(), file.getName() );
						entry.put( FileEntryKey.FILE.toString(), file );
						entries.add( entry );
					}
				}
			}
		}
		// With ALL, the directory is listed a second time, so every folder entry comes before
		// every file entry.
		if ( FileFilter.ALL.equals(filter) || FileFilter.FILE.equals(filter) ){
			File[] files = dir.listFiles();
			if ( files != null ){
				for ( File file : files ){
					if ( file.canRead() && file.isFile() ){
						Map<String, Object> entry = new HashMap<>();
						entry.put( FileEntryKey.ICON.toString(), R.drawable.ic_insert_drive_file );
						entry.put( FileEntryKey.NAME.toString(), file.getName() );
						entry.put( FileEntryKey.FILE.toString(), file );
						entries.add( entry );
					}
				}
			}
		}
		return entries;
	}
	
}
