/*
 * Gives ColorPreference the BackgroundColors defaults and uses the ordinal of AppTheme's current
 * theme mode as the color key. Each theme mode therefore gets its own key, and reordering that
 * enum changes the keys.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Map;

import jp.selmelor.q.preference.ColorPreference;
import jp.selmelor.theme.AppTheme;
import jp.selmelor.theme.BackgroundColors;

public class AppearanceBackgroundPreference extends ColorPreference {

    public AppearanceBackgroundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Map<Integer, Integer> getDefaultColors() {
        return new BackgroundColors();
    }

    @Override
    public final int getColorKey() {
        return AppTheme.getThemeMode().ordinal();
    }
}
