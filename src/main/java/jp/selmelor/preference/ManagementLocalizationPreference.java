/*
 * A preference that opens LocalizationsActivity when clicked.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.selmelor.activity.LocalizationsActivity;

public class ManagementLocalizationPreference extends LocalizedPreference {

    public ManagementLocalizationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        getContext().startActivity(new Intent(getContext(), LocalizationsActivity.class));
    }
}
