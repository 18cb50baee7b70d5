/*
 * A dialog preference whose title, summary and dialog title are shown as localized strings. When
 * preferences are ready, the constructor re-applies the XML values through the int overloads, and
 * each overload resolves its resource id with AndroidServices.getLocalizedString before passing
 * the text to DialogPreference.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.AttributeResources;

/**
 * A {@link DialogPreference DialogPreference}-inherited parent class that can properly treat strings.
 * <p>
 *     The specific implementation subclasses can be based on to this class.
 * </p>
 *
 * @see LocalizedPreference
 */
public class LocalizedDialogPreference extends DialogPreference {

    public LocalizedDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (BaseApplication.isPreferencesReady()) {
            // Computed before the title is rewritten, since afterwards the localized title would
            // be compared with the unlocalized dialog title. With no title, the flag is true only
            // when getDialog() returns null.
            final boolean titleIsDialogTitle = (getTitle() == null ? (getDialog() == null) : getTitle().equals(getDialogTitle()));

            if (getTitle() != null)
                this.setTitle(getTitleRes());
            if (getSummary() != null)
                this.setSummary(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.summary));
            if (titleIsDialogTitle)
                this.setDialogTitle(getTitle());
            else
                this.setDialogTitle(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.dialogTitle));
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
    public void setDialogTitle(int dialogTitleResId) {
        super.setDialogTitle(AndroidServices.getLocalizedString(dialogTitleResId));
    }
}
