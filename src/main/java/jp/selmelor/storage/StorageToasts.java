/*
 * Shows the result of save, save-path and delete operations as toasts. Each method returns its
 * outcome so callers can use it directly in a return or condition.
 */
package jp.selmelor.storage;

import java.io.File;

import jp.selmelor.R;
import jp.selmelor.widget.Toasts;

public final class StorageToasts {

    /**
     * Passes the given result straight back after choosing the success or failure message.
     */
    public static boolean showSaveResult(boolean result, boolean retry) {
        Toasts.show(result ? R.string.toast_save : R.string.toast_save_failed, retry);
        return result;
    }

    public static boolean showSavePathToast(File path) {
        // Success here means only that the path exists. The path is passed as the format argument
        // of the toast_save_path message.
        if (path.exists()) {
            Toasts.show(R.string.toast_save_path, new Object[]{path.getPath()});
            return true;
        } else {
            Toasts.show(R.string.toast_save_failed, true);
            return false;
        }
    }

    public static boolean showDeleteResult(boolean result) {
        // The second argument of Toasts.show is always false for delete results.
        Toasts.show(result ? R.string.toast_delete : R.string.toast_delete_failed, false);
        return result;
    }
}
