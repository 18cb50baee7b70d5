package jp.selmelor.util;

import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverFilters {

    /**
     * Packages added, replaced or removed.
     */
    public static IntentFilter reloadFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        return filter;
    }

    /**
     * The input method changed, so the keyboard feature reads its processes again.
     */
    public static IntentFilter featureFilter() {
        return new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
    }

    public static IntentFilter screenFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }
}
