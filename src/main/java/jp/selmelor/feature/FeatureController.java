package jp.selmelor.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.core.BaseApplication;

/**
 * Knows the processes of the enabled input methods, through which the keyboard is detected below
 * Oreo.
 */
public final class FeatureController {

    public static final Set<String> processNames = new HashSet<>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            releaseFeatures();
        }
    };

    /**
     * Returns the receiver that follows input method changes, with the processes read now.
     */
    public static BroadcastReceiver getReceiver() {
        releaseFeatures();
        return receiver;
    }

    /**
     * Forgets the processes found so far and reads those of the enabled input methods again.
     */
    public static void releaseFeatures() {
        processNames.clear();
        InputMethodManager manager = (InputMethodManager) BaseApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : manager.getEnabledInputMethodList())
            processNames.add(info.getServiceInfo().processName);
    }
}
