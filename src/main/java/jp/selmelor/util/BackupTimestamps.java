package jp.selmelor.util;

import android.content.Context;

import jp.selmelor.AppResources;

public final class BackupTimestamps {

    public static long getBackupTimestamp(Context context) {
        return context.getSharedPreferences(
                context.getPackageName() + "_timestamps",
                Context.MODE_MULTI_PROCESS
        ).getLong(context.getString(AppResources.AppStrings.key_backup), 0L);
    }

}
