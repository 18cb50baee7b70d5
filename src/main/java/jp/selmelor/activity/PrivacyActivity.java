package jp.selmelor.activity;

import jp.selmelor.R;

/**
 * Shows the privacy policy.
 */
public class PrivacyActivity extends LicenseActivity {

    @Override
    protected int getTitleResource() {
        return R.string.pref_information_privacy_title;
    }

    @Override
    protected int getTextResource() {
        return R.raw.privacy;
    }
}
