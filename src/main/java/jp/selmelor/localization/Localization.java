/*
 * Represents one localization stored as a SharedPreferences file, pairing the file with its prefs
 * and its locale. One constructor reads the language and country from an existing file; the other
 * derives the file path from a locale. renameToLocaleFile moves a file to the path that the locale
 * constructor would build. toString reads the public modified flag.
 */
package jp.selmelor.localization;

import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.archive.FileNames;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.PreferenceUtils;

public final class Localization {

    public final File file;
    public final Locale locale;
    public final SharedPreferences prefs;
    public boolean enabled, modified;

    public Localization(File file) {
        this.file = file;
        this.prefs = PreferenceUtils.getSharedPrefs(FileNames.getPrefsName(file));
        // Missing keys read as empty strings, which gives a Locale with empty language and
        // country.
        this.locale = new Locale(
                prefs.getString(
                        BaseApplication.getContext().getString(R.string.key_localization_language), ""),
                prefs.getString(
                        BaseApplication.getContext().getString(R.string.key_localization_country), "")
        );
    }

    public Localization(Locale locale) {
        // For package p and locale fr_CA this is dataDir/shared_prefs/localization_p_fr_CA.xml.
        this.file = new File(
                BaseApplication.getContext().getApplicationInfo().dataDir,
                "shared_prefs/localization_" + BaseApplication.getContext().getPackageName() +
                        "_" + locale.getLanguage() + "_" + locale.getCountry() + ".xml"
        );
        this.prefs = PreferenceUtils.getSharedPrefs(FileNames.getPrefsName(file));
        // Only language and country are copied, so any variant or script on the given locale is
        // dropped before equals compares locales.
        this.locale = new Locale(locale.getLanguage(), locale.getCountry());
    }

    public final boolean hasPackageName() {
        return prefs.getString(
                BaseApplication.getContext().getString(R.string.key_localization_package), null
        ) != null;
    }

    /**
     * A missing package entry reads as "", which never equals a real package name, so such a file
     * counts as not current.
     */
    public final boolean isCurrentPackage() {
        return prefs.getString(
                BaseApplication.getContext().getString(R.string.key_localization_package), ""
        ).equals(BaseApplication.getContext().getPackageName());
    }

    public final boolean renameToLocaleFile() {
        File dest = new File(
                BaseApplication.getContext().getApplicationInfo().dataDir,
                "shared_prefs/localization_" + BaseApplication.getContext().getPackageName() +
                        "_" + locale.getLanguage() + "_" + locale.getCountry() + ".xml"
        );
        // A different file already at the target is deleted first so the rename can take its
        // place. The file field is final and keeps the old path even after a successful rename.
        if (dest.exists() && !dest.equals(file)) {
            dest.delete();
        }
        return file.renameTo(dest);
    }

    @Override
    public final String toString() {
        // Prefixes a warning sign when the entry is modified and its package entry does not name
        // this app.
        return (modified && !isCurrentPackage() ? "\u26A0" : "") + locale.getDisplayName();
    }

    @Override
    public final boolean equals(Object obj) {
        // Two localizations are equal when their locales match, whatever their files.
        return ((Localization)obj).locale.equals(locale);
    }

}
