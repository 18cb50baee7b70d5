/*
 * Default background colors keyed by theme ordinal, transparent for both modes;
 * AppTheme.getBackgroundColor uses them when no background colors are stored.
 */
package jp.selmelor.theme;

import static jp.selmelor.theme.AppTheme.ThemeMode.DARK;
import static jp.selmelor.theme.AppTheme.ThemeMode.LIGHT;

import android.graphics.Color;

import java.util.HashMap;

public final class BackgroundColors extends HashMap<Integer, Integer> {

    public BackgroundColors() {
        super();
        put(LIGHT.ordinal(), Color.TRANSPARENT);
        put(DARK.ordinal(), Color.TRANSPARENT);
    }

}
