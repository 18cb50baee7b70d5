package jp.selmelor.view;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import jp.selmelor.display.DisplayUtils;
import jp.selmelor.feature.FeatureController;
import jp.selmelor.util.AndroidServices;

/**
 * Detects the soft keyboard from this view's height. Below API 26 it also polls the running
 * services. Each change is reported to the listener once.
 */
public final class KeyboardWatcherView extends View implements Runnable {

    private final Handler handler = new Handler();
    private boolean keyboardShown;
    private boolean inputMethodActive;
    /**
     * This is the last state reported to the listener. Callbacks fire only when it flips.
     */
    public boolean keyboardVisible;
    private OnKeyboardListener keyboardListener;

    public KeyboardWatcherView(final Context context) {
        super(context);
    }

    public final void setOnKeyboardListener(final OnKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    // A height below the screen height minus the status bar means the keyboard takes space
    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        keyboardShown = h < DisplayUtils.getDisplaySize().y - DisplayUtils.getStatusBarHeight();
        if (keyboardShown) {
            // Cancel pending polls, since the height alone now shows the keyboard.
            handler.removeCallbacksAndMessages(null);
            if (keyboardVisible) {
                return;
            }
            keyboardVisible = true;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardShown();
                return;
            }
            return;
        }
        // Back to full height: hidden is confirmed through the service check rather than reported
        // directly.
        this.run();
    }

    // Checks the running services for a bound input method and polls again while one is found
    @Override
    public final void run() {
        // From API 26 the check always reads as inactive, so a visible keyboard is reported hidden
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final List<ActivityManager.RunningServiceInfo> runningServices = AndroidServices.getActivityManager().getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null) {
                inputMethodActive = false;
                Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningServiceInfo info = iterator.next();
                    // A match needs a listed process, more than one client and "android" as the
                    // client package.
                    if (FeatureController.processNames.contains(info.process) && info.clientCount > 1 && "android".equals(info.clientPackage)) {
                        inputMethodActive = true;
                        break;
                    }
                }
            } else {
                inputMethodActive = false;
            }
        } else {
            inputMethodActive = false;
        }
        if (inputMethodActive == keyboardVisible) {
            if (inputMethodActive) {
                // Still shown, so check again in 500 ms.
                handler.postDelayed(this, 500L);
            }
        } else {
            if (inputMethodActive) {
                keyboardVisible = true;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardShown();
                }

                // Keep polling every 500 ms until the input method is no longer found.
                handler.postDelayed(this, 500L);
                return;
            }
            keyboardVisible = false;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHidden();
            }
            // Runs only on the change from visible to hidden.
            FeatureController.releaseFeatures();
        }
    }

    /**
     * Stops polling and reports hidden, once, if the keyboard was shown.
     */
    public final void dismissKeyboard() {
        handler.removeCallbacksAndMessages(null);
        if (keyboardVisible) {
            keyboardVisible = false;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHidden();
            }
        }
    }

    public interface OnKeyboardListener
    {
        void onKeyboardHidden();

        void onKeyboardShown();
    }
}
