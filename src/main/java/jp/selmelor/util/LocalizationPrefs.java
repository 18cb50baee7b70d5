/*
 * Stores and reads boolean flags in the "<package>_localizations" prefs file. setLocalizationFlag
 * writes synchronously through commit and returns whether the write succeeded.
 * getLocalizationFlags copies each Boolean entry into a new map and skips values of other types,
 * so edits to the returned map are not written back.
 */
package jp.selmelor.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class LocalizationPrefs {

    public static boolean setLocalizationFlag(Context context, String key, boolean value) {
        return context.getSharedPreferences(
                context.getPackageName() + "_localizations",
                Context.MODE_MULTI_PROCESS
        ).edit().putBoolean(key, value).commit();
    }

    public static Map<String, Boolean> getLocalizationFlags(Context context) {
        Map<String, Boolean> flags = new HashMap<>();
        Map<String, ?> map = context.getSharedPreferences(
                context.getPackageName() + "_localizations",
                Context.MODE_MULTI_PROCESS
        ).getAll();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            if (e.getValue() instanceof Boolean) {
                flags.put(e.getKey(), (boolean)e.getValue());
            }
        }
        return flags;
    }

}
