/*
 * Preference screen from R.xml.permissions, rebuilt on every resume so its entries reflect the
 * current grants. For the media projection request it keeps a one-retry flag. The first approval
 * that leaves the permission missing asks again with a hint toast. A second such approval
 * long-clicks every MediaProjectionPreference. Refusals show the blocked dialog when the host
 * activity reports the matching API as blocked.
 */
package jp.selmelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.selmelor.R;
import jp.selmelor.backup2.PermissionDialogs;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.preference.MediaProjectionPreference;
import jp.selmelor.q.fragment.FabPreferenceFragment;
import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.resources.ResourceStrings;
import jp.selmelor.widget.Toasts;
import jp.selmelor.util.PermissionRequester;

@SuppressWarnings("WeakerAccess")
public class PermissionPreferenceFragment extends FabPreferenceFragment {

    /**
     * True between the retry request and its result; it is cleared when the second approval still
     * leaves projection unavailable.
     */
    private boolean mediaProjectionRequested = false;

    public PermissionPreferenceFragment() {
        super();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps the entries from piling up, since each resume adds the whole
        // resource again.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Trace: the user approves but projection is still missing. With the flag false, it
        // becomes true and the request repeats. If the next approval also fails, the flag resets
        // and the long-click path runs.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == R.id.request_media_projection_permission &&
                !PermissionChecks.hasProjectionPermission()) {
            if (mediaProjectionRequested) {
                mediaProjectionRequested = false;
                // The root adapter lists the flattened hierarchy, so media projection entries
                // inside categories are found too; onLongClick gets a null view.
                for (int i = 0; i < getPreferenceScreen().getRootAdapter().getCount(); i++) {
                    if (getPreferenceScreen().getRootAdapter().getItem(i) instanceof MediaProjectionPreference)
                        ((MediaProjectionPreference) getPreferenceScreen().getRootAdapter().getItem(i)).onLongClick(null);
                }
            } else {
                mediaProjectionRequested = true;
                Toasts.show(R.string.toast_projection_allow, new Object[]{ResourceStrings.getResourceName(R.string.media_projection_remember_text)});
                PermissionRequester.requestMediaProjection(getActivity(), R.id.request_media_projection_permission);
            }
        } else {
            // Only a non-OK result for the projection request shows the blocked dialog, and only
            // when the host reports Lollipop's API as blocked.
            if (resultCode != Activity.RESULT_OK) {
                if (requestCode == R.id.request_media_projection_permission &&
                        ((HostActivity)getActivity()).isApiBlocked(Build.VERSION_CODES.LOLLIPOP)) {
                    PermissionDialogs.showPermissionBlockedDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            // A runtime permission denial shows the blocked dialog only on API 23 exactly when the
            // host reports that API blocked; grants need no action here.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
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
        return R.xml.permissions;
    }
}
