/*
 * A switch preference that localizes its title and summary. When preferences are ready, the
 * constructor re-applies the XML title and summary resource ids through the int overloads, which
 * resolve them with AndroidServices.getLocalizedString.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.AttributeResources;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (BaseApplication.isPreferencesReady()) {
            if (getTitle() != null)
                this.setTitle(getTitleRes());
            if (getSummary() != null)
                this.setSummary(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.summary));
        }
    }

    @Override
    public void setTitle(int titleResId) {
        super.setTitle(AndroidServices.getLocalizedString(titleResId));
    }

    @Override
    public void setSummary(int summaryResId) {
        super.setSummary(AndroidServices.getLocalizedString(summaryResId));
    }

}
