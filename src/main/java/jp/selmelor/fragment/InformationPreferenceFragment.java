/*
 * Preference screen from R.xml.informations whose shouldRestartService returns false for every
 * key.
 */
package jp.selmelor.fragment;

import jp.selmelor.R;
import jp.selmelor.q.fragment.FabPreferenceFragment;

@SuppressWarnings("WeakerAccess")
public class InformationPreferenceFragment extends FabPreferenceFragment {

    public InformationPreferenceFragment() {
        super();
    }

    @Override
    public final boolean shouldRestartService(String key) {
        return false;
    }

    @Override
    public final int getPreferencesResource() {
        return R.xml.informations;
    }
}
