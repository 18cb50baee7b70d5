package jp.selmelor.core.activity;

import java.util.List;

import jp.selmelor.R;
import jp.selmelor.util.AndroidServices;

/**
 * The settings screen: a header for each preference fragment, with localized titles.
 */
public abstract class BaseSettingsActivity extends HostActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.headers, target);
        for (Header header : target) {
            header.title = AndroidServices.getLocalizedString(header.titleRes);
            header.titleRes = 0;
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return fragmentName.startsWith("jp.selmelor.");
    }
}
