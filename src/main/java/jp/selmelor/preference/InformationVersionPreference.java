/*
 * A preference whose summary shows the installed versionName and whose click shows a toast with a
 * fixed build timestamp formatted for the device locale. Both constructors load the summary, so
 * the one-argument form can be built in code just to read the version.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.widget.Toasts;

public class InformationVersionPreference extends LocalizedPreference {

    public InformationVersionPreference(Context context) {
        super(context);
        loadVersionSummary();
    }

    public InformationVersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadVersionSummary();
    }

    private void loadVersionSummary() {
        try {
            // If the package lookup fails, the exception is swallowed and the summary keeps
            // whatever was there before.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            this.setSummary(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
        }
    }

    /**
     * The format flags give an abbreviated date with year plus the time, in the device's locale
     * and time zone.
     */
    @Override
    protected void onClick() {
        // build time in milliseconds since the epoch
        Toasts.show(AndroidServices.getFormattedString(R.string.toast_build_date,
                        DateUtils.formatDateTime(getContext(),
                                1545586455652L,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                                        | DateUtils.FORMAT_ABBREV_ALL
                        )
                )
        );
    }
}
