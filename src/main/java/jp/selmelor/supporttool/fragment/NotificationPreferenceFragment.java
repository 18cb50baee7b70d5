/*
 * Supplies the notification preference XML and asks for a service restart after a change to any
 * key.
 */
package jp.selmelor.supporttool.fragment;

import jp.selmelor.q.fragment.FabPreferenceFragment;
import jp.selmelor.supporttool.R;

public class NotificationPreferenceFragment extends FabPreferenceFragment {

    @Override public final int getPreferencesResource() {
        return R.xml.notifications;
    }

    @Override public final boolean shouldRestartService(String key) {
        return true; // Any items
    }
}
