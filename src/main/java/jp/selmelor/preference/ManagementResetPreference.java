/*
 * A preference that, when clicked, hands the reset dialog to BackupDialogs. It requires its
 * context to be a HostActivity.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.archive.BackupDialogs;
import jp.selmelor.core.activity.HostActivity;

public class ManagementResetPreference extends LocalizedPreference {

    public ManagementResetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        BackupDialogs.showResetDialog(((HostActivity) getContext()));
    }
}
