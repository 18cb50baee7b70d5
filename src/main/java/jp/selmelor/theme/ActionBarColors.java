/*
 * Default action-bar colors keyed by theme ordinal, read from the light and dark primary color
 * resources. AppTheme.getActionBarColor falls back to this map when no action-bar colors are
 * stored.
 */
package jp.selmelor.theme;

import static jp.selmelor.theme.AppTheme.ThemeMode.DARK;
import static jp.selmelor.theme.AppTheme.ThemeMode.LIGHT;

import android.support.v4.content.ContextCompat;

import java.util.HashMap;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;

public final class ActionBarColors extends HashMap<Integer, Integer> {

    public ActionBarColors() {
        super();
        // Keys are ThemeMode ordinals, so reordering that enum would change which color each key
        // selects, including in stored JSON maps.
        put(LIGHT.ordinal(), ContextCompat.getColor(BaseApplication.getContext(), R.color.lightColorPrimary));
        put(DARK.ordinal(), ContextCompat.getColor(BaseApplication.getContext(), R.color.darkColorPrimary));
    }

}
