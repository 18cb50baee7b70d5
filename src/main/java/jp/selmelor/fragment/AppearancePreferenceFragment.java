/*
 * Preference screen from R.xml.appearances; a change to any setting except the enable switch
 * recreates the activity and refreshes accessibility.
 */
package jp.selmelor.fragment;

import jp.selmelor.R;
import jp.selmelor.q.fragment.FabPreferenceFragment;
import jp.selmelor.util.AccessibilityUtils;

@SuppressWarnings("WeakerAccess")
public class AppearancePreferenceFragment extends FabPreferenceFragment {

    public AppearancePreferenceFragment() {
        super();
    }

    @Override
    public final boolean shouldRestartService(String key) {
        // The enable key returns false before any refresh. Every other key refreshes, and only the
        // theme key returns true.
        if (getActivity().getString(R.string.key_enable).equals(key))
            return false;
        getActivity().recreate();
        AccessibilityUtils.refreshAccessibility();
        return key.equals(getActivity().getString(R.string.key_appearance_theme));
    }

    @Override
    public final int getPreferencesResource() {
        return R.xml.appearances;
    }
}
