/*
 * A platform CheckBoxPreference whose title and summaries are passed through
 * AndroidServices.getLocalizedString. At construction, and only when BaseApplication reports
 * preferences ready, each text the XML set is applied again from its resource id through the
 * overridden int setters. The setters then replace the platform's own resource lookup.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.AttributeResources;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Re-applying runs only for texts that are already non-null, so attributes the XML left
        // unset stay unset.
        if (BaseApplication.isPreferencesReady()) {
            if (getTitle() != null)
                setTitle(getTitleRes());
            // Summaries have no getter for their resource id, so the id is read back from the raw
            // XML attributes.
            if (getSummary() != null)
                setSummary(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.summary));
            if (getSummaryOn() != null)
                setSummaryOn(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.summaryOn));
            if (getSummaryOff() != null)
                setSummaryOff(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.summaryOff));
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

    @Override
    public void setSummaryOn(int summaryOnResId) {
        super.setSummaryOn(AndroidServices.getLocalizedString(summaryOnResId));
    }

    @Override
    public void setSummaryOff(int summaryOffResId) {
        super.setSummaryOff(AndroidServices.getLocalizedString(summaryOffResId));
    }
}
