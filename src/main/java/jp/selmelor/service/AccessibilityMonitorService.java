package jp.selmelor.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashMap;
import java.util.Map;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.q.view.ViewRemover;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.view.KeyboardWatcherView;

/**
 * An accessibility service whose work is switched by the key_enable preference. While it works,
 * a full-height overlay watches for the soft keyboard.
 */
public abstract class AccessibilityMonitorService extends AccessibilityService {

    /**
     * The stored key_enable, as last read.
     */
    protected boolean isEnabled = false;

    private KeyboardWatcherView keyboardWatcherView;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();
    private final Map<BroadcastReceiver, IntentFilter> localReceivers = new HashMap<>();

    public abstract KeyboardWatcherView.OnKeyboardListener createKeyboardListener();

    /**
     * Subclasses add the receivers to register while the service runs: system broadcasts to r,
     * local broadcasts to lr.
     */
    public void registerReceivers(Map<BroadcastReceiver, IntentFilter> r, Map<BroadcastReceiver, IntentFilter> lr) {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        registerReceivers(receivers, localReceivers);
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet())
            registerReceiver(entry.getKey(), entry.getValue());
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : localReceivers.entrySet())
            LocalBroadcastManager.getInstance(this).registerReceiver(entry.getKey(), entry.getValue());
        refreshEnabled();
    }

    /**
     * Starts or stops the work when key_enable changed.
     */
    private void refreshEnabled() {
        boolean enable = PreferenceUtils.getBooleanPref(R.string.key_enable);
        if (enable == isEnabled)
            return;
        isEnabled = enable;
        if (enable)
            onEnable();
        else
            onDisable();
    }

    public void onEnable() {
        if (keyboardWatcherView != null)
            return;
        keyboardWatcherView = new KeyboardWatcherView(this);
        keyboardWatcherView.setOnKeyboardListener(createKeyboardListener());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        // The overlay shrinks when the keyboard takes its space.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        try {
            AndroidServices.getWindowManager().addView(keyboardWatcherView, params);
        } catch (Exception e) {
            // Without the overlay permission the keyboard is not watched.
            keyboardWatcherView = null;
        }
    }

    public void onDisable() {
        if (keyboardWatcherView == null)
            return;
        keyboardWatcherView.dismissKeyboard();
        ViewRemover.removeFromParent(keyboardWatcherView);
        keyboardWatcherView = null;
    }

    /**
     * Handles the switch and localization actions that the app sends through AccessibilityUtils.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "jp.selmelor.intent.action.SWITCH_STATE_CHANGED":
                    refreshEnabled();
                    break;
                case "jp.selmelor.intent.action.LOCALIZATION_CHANGED":
                    BaseApplication.setPreferences(PreferenceUtils.getActiveLocalizationPrefs());
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        for (BroadcastReceiver receiver : receivers.keySet())
            unregisterReceiver(receiver);
        for (BroadcastReceiver receiver : localReceivers.keySet())
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        receivers.clear();
        localReceivers.clear();
        super.onDestroy();
    }
}
