/*
 * A platform ListPreference with localized title, dialog title and entries, and with an optional
 * help button in its dialog. At construction, texts set in the XML are applied again through the
 * overridden int setters, which route through AndroidServices. A dialogMessage set in the XML is
 * not shown in the list dialog. Its resource id is kept instead, and showDialog adds a help button
 * to the dialog's title bar that opens the message in a separate dialog.
 */
package jp.selmelor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.selmelor.R;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.AttributeResources;
import jp.selmelor.resources.ResourceIds;

public class ListPreference extends android.preference.ListPreference {
    /**
     * Zero means no help message, so showDialog adds no button.
     */
    private int helpMessageResId = 0;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (BaseApplication.isPreferencesReady()) {
            // This is decided before setTitle re-localizes the title. Otherwise the comparison
            // would be between the new localized title and the old dialog title. For example, when
            // both come from the same resource they compare equal here, and the dialog title then
            // copies the localized title.
            boolean titleIsDialogTitle;
            if (getTitle() == null) {
                titleIsDialogTitle = getDialog() == null;
            } else {
                titleIsDialogTitle = getTitle().equals(getDialogTitle());
            }
            if (getTitle() != null)
                setTitle(getTitleRes());

            if (titleIsDialogTitle) {
                setDialogTitle(getTitle());
            } else {
                setDialogTitle(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.dialogTitle));
            }
            if (getEntries() != null) {
                setEntries(AttributeResources.getStyledResourceId(context, attrs, android.R.attr.entries));
            }
        }
        // This runs whether or not preferences are ready. Clearing the message stops the platform
        // dialog from showing it above the list, while its resource id is kept for the help
        // button.
        if (getDialogMessage() != null) {
            setDialogMessage(null);
            helpMessageResId = AttributeResources.getStyledResourceId(context, attrs, android.R.attr.dialogMessage);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        super.setTitle(AndroidServices.getLocalizedString(titleResId));
    }

    @Override
    public void setDialogTitle(int dialogTitleResId) {
        super.setDialogTitle(AndroidServices.getLocalizedString(dialogTitleResId));
    }

    @Override
    public void setEntries(int entriesResId) {
        super.setEntries(AndroidServices.getStringArray(entriesResId));
    }

    @Override
    public void setValue(String value) {
        // notifyChanged is called after storing the value so that views bound to this preference
        // are refreshed.
        super.setValue(value);
        notifyChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void showDialog(Bundle state) {
        // super.showDialog runs first, so getDialog() below returns the dialog that is now
        // showing.
        super.showDialog(state);
        if (helpMessageResId == 0)
            return;
        // Because it is inflated without a parent, the button gets its layout params only when
        // addView adds it to title_template, so the checks below see params of the parent's type.
        View help_button = LayoutInflater.from(getContext()).inflate(R.layout.button_help, null);
        help_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder builder = new DialogBuilder(getContext());
                builder.setTitle(R.string.dialog_help_title);
                builder.setMessage(helpMessageResId);
                builder.positiveTextRes = R.string.close;
                builder.setPositiveButton(null);
                DialogHelper.show(builder);
            }
        });
        // The title views are found by their platform ids, resolved by name from the "android"
        // package through ResourceIds.
        ViewGroup title_template = (ViewGroup) getDialog().findViewById(ResourceIds.getViewId(ResourceIds.ViewIdName.title_template));
        title_template.addView(help_button);
        View title_bar_text = getDialog().findViewById(ResourceIds.getViewId(ResourceIds.ViewIdName.alertTitle));
        // In a LinearLayout title bar, giving the title weight 1 lets it take the free width and
        // pushes the button to the end. In a RelativeLayout, the button is aligned to the right
        // edge instead.
        if ((title_bar_text != null) && (title_bar_text.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            ((LinearLayout.LayoutParams) title_bar_text.getLayoutParams()).weight = 1;
        } else if (help_button.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) help_button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }
}
