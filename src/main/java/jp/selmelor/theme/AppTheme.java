/*
 * Resolves the app's light or dark theme and its bar and background colors from preferences. The
 * theme name comes from a string preference, defaulting to the manifest theme. Each color getter
 * reads a stored JSON map from theme ordinal to color, or falls back to a default map such as
 * ActionBarColors, then picks the entry for the current mode.
 */
package jp.selmelor.theme;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.PreferenceUtils;

public final class AppTheme {

    public enum ThemeMode { LIGHT, DARK }

    // Converts the old numeric theme values to enum names
    public static void migrateThemePreference() {
        // Only the exact strings "0" and "1" are rewritten; enum names and any other stored value
        // are left as they are.
        switch (PreferenceUtils.getStringPref(R.string.key_appearance_theme, "")) {
            case "0":
                PreferenceUtils.putStringPref(R.string.key_appearance_theme, ThemeMode.LIGHT.toString());
                break;
            case "1":
                PreferenceUtils.putStringPref(R.string.key_appearance_theme, ThemeMode.DARK.toString());
                break;
        }
    }

    public static String getSystemThemeName() {
        // Matches the manifest theme resource; any other theme falls back to LIGHT.
        if (BaseApplication.getContext().getApplicationInfo().theme == R.style.AppThemeLight) return ThemeMode.LIGHT.toString();
        if (BaseApplication.getContext().getApplicationInfo().theme == R.style.AppThemeDark) return ThemeMode.DARK.toString();
        return ThemeMode.LIGHT.toString();
    }

    public static int getThemeResId() {
        // Runs first so a legacy "0" or "1" is already an enum name when valueOf parses it;
        // getThemeMode skips this step and depends on it having run.
        migrateThemePreference();
        switch (ThemeMode.valueOf(PreferenceUtils.getStringPref(R.string.key_appearance_theme, getSystemThemeName()))) {
            case LIGHT:
                return R.style.AppThemeLight;
            case DARK:
                return R.style.AppThemeDark;
        }
        // Unreachable while both constants are handled, but Java requires a return after the
        // switch.
        return R.style.AppThemeLight;
    }

    public static ThemeMode getThemeMode() {
        return ThemeMode.valueOf(PreferenceUtils.getStringPref(R.string.key_appearance_theme, getSystemThemeName()));
    }

    // Stored colors are a JSON map from theme ordinal to color
    public static Integer getActionBarColor() {
        String stored_colors = PreferenceUtils.getStringPref(R.string.key_appearance_actionbar, null);
        if (stored_colors == null) {
            return new ActionBarColors().get(getThemeMode().ordinal());
        } else {
            // Gson turns the JSON object's string keys into Integer keys, e.g. {"0": 5, "1": 7} in
            // DARK mode (ordinal 1) yields 7; a missing key yields null.
            HashMap<Integer, Integer> colors = new Gson().fromJson(stored_colors, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
            return colors.get(getThemeMode().ordinal());
        }
    }

    public static Integer getStatusBarColor() {
        // Below API 21 this returns null without reading preferences, so callers must handle null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        String stored_colors = PreferenceUtils.getStringPref(R.string.key_appearance_statusbar, null);
        if (stored_colors == null) {
            return new StatusBarColors().get(getThemeMode().ordinal());
        } else {
            HashMap<Integer, Integer> colors = new Gson().fromJson(stored_colors, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
            return colors.get(getThemeMode().ordinal());
        }
    }

    public static Integer getNavigationBarColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        String stored_colors = PreferenceUtils.getStringPref(R.string.key_appearance_navigationbar, null);
        if (stored_colors == null) {
            return new NavigationBarColors().get(getThemeMode().ordinal());
        } else {
            HashMap<Integer, Integer> colors = new Gson().fromJson(stored_colors, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
            return colors.get(getThemeMode().ordinal());
        }
    }

    public static Integer getBackgroundColor() {
        String stored_colors = PreferenceUtils.getStringPref(R.string.key_appearance_background, null);
        if (stored_colors == null) {
            return new BackgroundColors().get(getThemeMode().ordinal());
        } else {
            HashMap<Integer, Integer> colors = new Gson().fromJson(stored_colors, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
            return colors.get(getThemeMode().ordinal());
        }
    }

}
