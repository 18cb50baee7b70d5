/*
 * Default status-bar colors keyed by theme ordinal, taken from the light and dark primary-dark
 * color resources. AppTheme.getStatusBarColor falls back to this map when no status-bar colors are
 * stored.
 */
package jp.selmelor.theme;

import static jp.selmelor.theme.AppTheme.ThemeMode.DARK;
import static jp.selmelor.theme.AppTheme.ThemeMode.LIGHT;

import android.support.v4.content.ContextCompat;

import java.util.HashMap;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;

public final class StatusBarColors extends HashMap<Integer, Integer> {

    public StatusBarColors() {
        super();
        put(LIGHT.ordinal(), ContextCompat.getColor(BaseApplication.getContext(), R.color.lightColorPrimaryDark));
        put(DARK.ordinal(), ContextCompat.getColor(BaseApplication.getContext(), R.color.darkColorPrimaryDark));
    }

}
