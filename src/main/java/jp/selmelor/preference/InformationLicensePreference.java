/*
 * A preference that opens LicenseActivity when clicked; everything else is inherited from
 * LocalizedPreference.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.selmelor.activity.LicenseActivity;

public class InformationLicensePreference extends LocalizedPreference {

    public InformationLicensePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        getContext().startActivity(new Intent(getContext(), LicenseActivity.class));
    }
}
