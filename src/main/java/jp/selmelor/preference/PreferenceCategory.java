/*
 * A preference category whose XML title, once preferences are ready, is re-applied through
 * setTitle(int), so the resource id is resolved by AndroidServices.getLocalizedString.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (BaseApplication.isPreferencesReady()) {
            if (getTitle() != null)
                this.setTitle(getTitleRes());
        }
    }

    @Override
    public void setTitle(int titleResId) {
        super.setTitle(AndroidServices.getLocalizedString(titleResId));
    }

}
