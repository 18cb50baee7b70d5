/*
 * A preference that opens PrivacyActivity when clicked; everything else is inherited from
 * LocalizedPreference.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.selmelor.activity.PrivacyActivity;

public class InformationPrivacyPreference extends LocalizedPreference {

    public InformationPrivacyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        getContext().startActivity(new Intent(getContext(), PrivacyActivity.class));
    }
}
