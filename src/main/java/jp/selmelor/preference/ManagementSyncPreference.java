/*
 * Shows when the last backup sync happened and opens the system privacy settings on click. The
 * constructor sets the summary once through updateSummary, which picks one of three texts: a fixed
 * message on Amazon devices, a "none" message when the stored backup timestamp is 0, or the
 * formatted date and time otherwise.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.device.AmazonCheck;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.BackupTimestamps;
import jp.selmelor.widget.Toasts;

/**
 * A {@link LocalizedPreference LocalizedPreference}-based class that shows the last sync time and opens the privacy settings.
 */
public class ManagementSyncPreference extends LocalizedPreference {

    public ManagementSyncPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSummary();
    }

    public final void updateSummary() {
        if (AmazonCheck.isAmazonDevice()) {
            this.setSummary(R.string.pref_management_sync_summary_amazon);
            return;
        }
        final long lastSyncTime = BackupTimestamps.getBackupTimestamp(getContext());
        if (lastSyncTime == 0) {
            this.setSummary(R.string.pref_management_sync_summary_none);
        } else {
            // Gives an abbreviated date with year and time, formatted by DateUtils for the
            // device's locale and time zone.
            final int formatFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
            final String displayTime = DateUtils.formatDateTime(getContext(), lastSyncTime, formatFlags);
            this.setSummary(AndroidServices.getFormattedString(R.string.pref_management_sync_summary_update, displayTime));
        }
    }

    @Override
    protected void onClick() {
        try {
            Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
            // NEW_TASK allows the start from a context that is not an activity, and CLEAR_TASK
            // clears any task the settings screen is already in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            BaseApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no activity handling the action, becomes a toast instead of
            // propagating.
            Toasts.show(R.string.toast_unopened_setting, true);
        }
    }
}
