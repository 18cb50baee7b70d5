/*
 * Holds one key of a localization prefs file along with its display order; toString joins the
 * app's string for the key with the stored value, which reads as empty when missing.
 */
package jp.selmelor.localization;

import android.content.SharedPreferences;

import jp.selmelor.resources.AppResources;

public final class LocalizationEntry {

    public final int order;
    public final String key;
    public final SharedPreferences prefs;

    public LocalizationEntry(int order, String key, SharedPreferences prefs) {
        this.order = order;
        this.key = key;
        this.prefs = prefs;
    }

    public final String getValue() {
        return prefs.getString(key, "");
    }

    @Override
    public final String toString() {
        return AppResources.getAppString(key) + getValue();
    }

}
