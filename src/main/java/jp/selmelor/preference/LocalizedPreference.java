package jp.selmelor.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.AttributeResources;

/**
 * A {@link Preference Preference}-inherited parent class that can properly treat strings.
 * <p>
 *     Typically, this class applies localized text to the title and the summary.
 *     <br>
 *     The specific implementation subclasses can be based on to this class.
 * </p>
 *
 * @see LocalizedDialogPreference
 */
public class LocalizedPreference extends Preference {

    /**
     * This constructor does no localization. The title and summary stay as the framework sets
     * them.
     */
    public LocalizedPreference(Context context) {
        super(context);
    }

    public LocalizedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Nothing is replaced until preferences are ready. The title and summary are swapped only
        // when the XML gave one. The summary id is re-read from the attributes.
        if (BaseApplication.isPreferencesReady()) {
            if (getTitle() != null)
                this.setTitle(getTitleRes());
            if (getSummary() != null)
                this.setSummary(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.summary));
        }
    }

    /**
     * Every int setter routes through getLocalizedString. Text passed as a CharSequence is used
     * unchanged.
     */
    @Override
    public void setTitle(int titleResId) {
        super.setTitle(AndroidServices.getLocalizedString(titleResId));
    }

    @Override
    public void setSummary(int summaryResId) {
        super.setSummary(AndroidServices.getLocalizedString(summaryResId));
    }
}
