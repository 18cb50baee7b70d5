/*
 * Reads the last backup time stored under the key_backup key in the "<package>_timestamps" prefs
 * file, returning 0 when nothing is stored.
 */
package jp.selmelor.util;

import android.content.Context;

import jp.selmelor.R;

public final class BackupTimestamps {

    public static long getBackupTimestamp(Context context) {
        return context.getSharedPreferences(
                context.getPackageName() + "_timestamps",
                Context.MODE_MULTI_PROCESS
        ).getLong(context.getString(R.string.key_backup), 0L);
    }

}
