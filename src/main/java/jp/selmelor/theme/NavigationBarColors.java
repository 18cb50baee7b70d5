/*
 * Default navigation-bar colors keyed by theme ordinal, black for both modes;
 * AppTheme.getNavigationBarColor uses them when no navigation-bar colors are stored.
 */
package jp.selmelor.theme;

import static jp.selmelor.theme.AppTheme.ThemeMode.DARK;
import static jp.selmelor.theme.AppTheme.ThemeMode.LIGHT;

import android.graphics.Color;

import java.util.HashMap;

public final class NavigationBarColors extends HashMap<Integer, Integer> {

    public NavigationBarColors() {
        super();
        put(LIGHT.ordinal(), Color.BLACK);
        put(DARK.ordinal(), Color.BLACK);
    }

}
