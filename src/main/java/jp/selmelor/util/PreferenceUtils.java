/*
 * Reads and writes default SharedPreferences values by string resource key, and manages named
 * localization prefs files called "localization_<package>_<language>_<country>". The active
 * localization is the file named under key_localization_name in the defaults, and it counts only
 * when that file holds a package entry. Writes use commit and return its result.
 */
package jp.selmelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;

public final class PreferenceUtils {

    public static String getStringPref(int resId, String def) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).getString(BaseApplication.getContext().getString(resId), def);
    }

    public static boolean putStringPref(int resId, String str) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit().putString(BaseApplication.getContext().getString(resId), str).commit();
    }

    public static boolean getBooleanPref(int resId) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).getBoolean(BaseApplication.getContext().getString(resId), false);
    }

    public static boolean putBooleanPref(int resId, boolean bool) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit().putBoolean(BaseApplication.getContext().getString(resId), bool).commit();
    }

    public static SharedPreferences getSharedPrefs(String prefName) {
        return BaseApplication.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getActiveLocalizationPrefs() {
        // Returns null unless the enable flag is set, a name is stored, and the named file holds a
        // package entry.
        if (getBooleanPref(R.string.key_localization_enable) && getStringPref(R.string.key_localization_name, null) != null) {
            SharedPreferences prefs = getSharedPrefs(getStringPref(R.string.key_localization_name, null));
            if (prefs.getString(BaseApplication.getContext().getString(R.string.key_localization_package), null) != null) {
                return prefs;
            }
        }
        return null;
    }

    public static boolean setActiveLocale(Locale locale) {
        // For package p and locale de_DE this stores "localization_p_de_DE"; an empty country
        // leaves a trailing underscore, as in "localization_p_de_".
        return putStringPref(R.string.key_localization_name, "localization_" + BaseApplication.getContext().getPackageName() + "_" + locale.getLanguage() + "_" + locale.getCountry());
    }

    public static SharedPreferences getLocalizationPrefs(Locale locale) {
        return getSharedPrefs("localization_" + BaseApplication.getContext().getPackageName() + "_" + locale.getLanguage() + "_" + locale.getCountry());
    }

    /**
     * Unlike getActiveLocalizationPrefs, this ignores the enable flag and needs only a stored name
     * and a package entry.
     */
    public static Locale getActiveLocale() {
        if (getStringPref(R.string.key_localization_name, null) != null) {
            SharedPreferences prefs = getSharedPrefs(getStringPref(R.string.key_localization_name, null));
            if (prefs.getString(BaseApplication.getContext().getString(R.string.key_localization_package), null) != null) {
                // The file must also hold the language and country keys, because Locale rejects
                // null parts.
                String lang = prefs.getString(BaseApplication.getContext().getString(R.string.key_localization_language), null);
                String country = prefs.getString(BaseApplication.getContext().getString(R.string.key_localization_country), null);
                return new Locale(lang, country);
            }
        }
        return null;
    }

}
