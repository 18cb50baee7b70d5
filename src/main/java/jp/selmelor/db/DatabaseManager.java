package jp.selmelor.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import jp.selmelor.core.BaseApplication;

/**
 * Counts helper references so that each acquire is matched by one release.
 */
public final class DatabaseManager {

    private static int refCount = 0;
    private static DatabaseHelper helper;

    public static synchronized DatabaseHelper getHelper() {
        return helper;
    }

    public static void acquireHelper() {
        helper = OpenHelperManager.getHelper(BaseApplication.getContext(), DatabaseHelper.class);
        // Each call adds a reference in OpenHelperManager, so pair it with releaseHelper.
        refCount++;
    }

    public static void releaseHelper() {
        // Releases beyond the count are ignored.
        if (refCount > 0) {
            OpenHelperManager.releaseHelper();
            refCount--;
        }
    }

    // Releases every reference and acquires them again
    public static void resetHelper() {
        for (int i = 0; i < refCount; i++) {
            OpenHelperManager.releaseHelper();
        }
        // helper ends up as the last acquired instance. With a count of zero it is left unchanged.
        for (int i = 0; i < refCount; i++) {
            helper = OpenHelperManager.getHelper(BaseApplication.getContext(), DatabaseHelper.class);
        }
    }
}
