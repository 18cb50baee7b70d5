/*
 * Preference screen from R.xml.managements. On resume it refreshes the summary of each
 * ManagementSyncPreference. A successful restore-file pick passes its URI to
 * BackupDialogs.restoreFromUri. A granted runtime permission is forwarded to the preference whose
 * key the request code names.
 */
package jp.selmelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.Preference;

import jp.selmelor.R;
import jp.selmelor.archive.BackupDialogs;
import jp.selmelor.backup2.FileChooser;
import jp.selmelor.backup2.PermissionDialogs;
import jp.selmelor.preference.ManagementSyncPreference;
import jp.selmelor.q.fragment.FabPreferenceFragment;
import jp.selmelor.core.activity.HostActivity;

public class ManagementPreferenceFragment extends FabPreferenceFragment {

    public ManagementPreferenceFragment() {
        super();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getPreferenceCount counts only direct children, so sync preferences nested inside
        // categories are not refreshed.
        for (int i = 0; i<getPreferenceScreen().getPreferenceCount(); i++) {
            if (getPreferenceScreen().getPreference(i) instanceof ManagementSyncPreference) {
                ((ManagementSyncPreference)getPreferenceScreen().getPreference(i)).updateSummary();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == R.id.request_choose_restore_file) {
            BackupDialogs.restoreFromUri((HostActivity) getActivity(), data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for a cancelled request, is ignored, and only the first result
        // is checked.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The request code is used as a string resource id whose text is a preference
                    // key, so requests must be issued with such an id. A code that is not a string
                    // id throws inside getString, and the catch swallows that.
                    Preference preference = findPreference(getString(requestCode));
                    if (preference instanceof FileChooser.FileSelectionListener)
                        ((FileChooser.FileSelectionListener)findPreference(getString(requestCode))).onPermissionGranted();
                } catch (Exception e) {/* Unexpected */}
            } else {
                // A denial shows the blocked dialog only on API 23 exactly and only when the host
                // activity reports that API as blocked.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && ((HostActivity)getActivity()).isApiBlocked(Build.VERSION_CODES.M)) {
                    PermissionDialogs.showPermissionBlockedDialog(getActivity());
                }
            }
        }
    }

    @Override
    public final boolean shouldRestartService(String key) {
        return false;
    }

    @Override
    public final int getPreferencesResource() {
        return R.xml.managements;
    }
}
