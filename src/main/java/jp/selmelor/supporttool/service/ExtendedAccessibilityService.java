package jp.selmelor.supporttool.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.selmelor.util.PermissionRequester;
import jp.selmelor.util.ReceiverFilters;
import jp.selmelor.display.DisplayUtils;
import jp.selmelor.feature.FeatureController;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.service.AccessibilityMonitorService;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.data.dao.ItemRepository;
import jp.selmelor.supporttool.dialog.NotificationHelper;
import jp.selmelor.supporttool.dialog.PauseManager;
import jp.selmelor.supporttool.process.FeatureFlags;
import jp.selmelor.supporttool.process.RunningProcesses;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.resources.ResourceStrings;
import jp.selmelor.view.KeyboardWatcherView;

public class ExtendedAccessibilityService extends AccessibilityMonitorService {

    // The status bar height and display bounds, compared with the bounds of each event source to
    // detect full-screen windows.
    private final int statusBarHeight = DisplayUtils.getStatusBarHeight();
    private final String systemUiPackage = BaseApplication.getContext().getString(R.string.package_systemui);
    private final Rect windowBounds = new Rect();
    private final Rect displayBounds = new Rect();
    private final Rect realDisplayBounds = new Rect();

    private CharSequence foregroundPackage, previousPackage;

    @Override
    public final KeyboardWatcherView.OnKeyboardListener createKeyboardListener() {
        return new KeyboardWatcherView.OnKeyboardListener() {
            @Override
            public final void onKeyboardShown() {
                Set<String> runningProcesses = RunningProcesses.collectProcesses();
                for (Target item : ItemRepository.loadKeyboardTargets()) {
                    PauseManager.pausePackage(item.packageName, runningProcesses, FeatureFlags.Feature.KEYBOARD);
                }
            }

            @Override
            public final void onKeyboardHidden() {
                List<Target> items = ItemRepository.loadKeyboardTargets();
                for (Target item : items) {
                    PauseManager.resumePackage(item.packageName, FeatureFlags.Feature.KEYBOARD);
                }

                if ((items.size() > 0)) {
                    AndroidServices.getNotificationManager().cancel(R.id.notification_keyboard);
                }
            }

        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateBounds();
    }

    @Override
    public void onDestroy() {
        super.onDisable();
        PauseManager.reset();
        super.onDestroy();
    }

    @SuppressLint("InlinedApi")
    @Override
    public final void onEnable() {
        super.onEnable();

        PauseManager.setForegroundPackage(foregroundPackage);

        PermissionRequester.requestOverlayPermission();
    }

    @Override
    public final void onDisable() {
        super.onDisable();

        PauseManager.reset();
    }

    @SuppressLint("NewApi")
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        super.onAccessibilityEvent(event);

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (event.getSource() == null) {
                    return;
                }
                event.getSource().getBoundsInScreen(windowBounds);
                if (windowBounds.equals(displayBounds) || windowBounds.equals(realDisplayBounds)) {
                    if (systemUiPackage.equals(event.getPackageName())) {
                        if (View.class.getName().equals(event.getClassName())) {
                            // Plain view of the System UI package.
                            return;
                        }
                        if (event.getText() != null && event.getText().indexOf(ResourceStrings.getResourceName(R.string.screen_pinning_description)) != -1) {
                            // Screen pinning description window.
                            return;
                        }
                        // Preserve foreground package name.
                        if (!systemUiPackage.equals(foregroundPackage)) {
                            previousPackage = foregroundPackage;
                        }
                    }
                } else {
                    // Exclude the event from a window which is not full-screen.
                    return;
                }
            }

            foregroundPackage = event.getPackageName();
        }

        if (!isEnabled) {
            return;
        }

        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                PauseManager.onForegroundChanged(event.getPackageName());
                NotificationHelper.showForegroundNotification(event.getPackageName());
                break;

            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                PauseManager.refreshPinning();

                if (event.getSource() != null && previousPackage != null) {
                    // Restore the previous package when System UI is in front and the source ends at the status bar height.
                    if (systemUiPackage.equals(foregroundPackage)) {
                        event.getSource().getBoundsInScreen(windowBounds);
                        if (windowBounds.bottom == statusBarHeight) {
                            foregroundPackage = previousPackage;
                            previousPackage = null;
                            PauseManager.onForegroundChanged(foregroundPackage);
                        }
                    }
                }
                break;

        }
    }

    @Override
    public final void registerReceivers(Map<BroadcastReceiver, IntentFilter> r, Map<BroadcastReceiver, IntentFilter> lr) {
        super.registerReceivers(r, lr);

        r.put(FeatureController.getReceiver(), ReceiverFilters.featureFilter());

        // For other applications to know foreground application.
        r.put(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (foregroundPackage != null && intent != null && PreferenceUtils.getBooleanPref(R.string.key_enable)) {
                    setResultExtras(intent.getExtras());
                    setResultData(foregroundPackage.toString());
                    setResultCode(Activity.RESULT_OK);
                } else {
                    setResultCode(Activity.RESULT_CANCELED);
                }
            }
        }, new IntentFilter("jp.selmelor.intent.action.GET_FOREGROUND_PACKAGE"));

        r.put(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case Intent.ACTION_SCREEN_ON:
                            if (isEnabled) {
                                onEnable();
                            }
                            break;

                        case Intent.ACTION_SCREEN_OFF:
                            if (isEnabled) {
                                onDisable();
                            }
                            break;
                    }
                }
            }

        }, ReceiverFilters.screenFilter());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "jp.selmelor.intent.action.SERVICE_REFRESH":
                    if (isEnabled) {
                        PauseManager.setForegroundPackage(foregroundPackage);
                    }
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateBounds();
    }

    private void updateBounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Point displaySize = DisplayUtils.getDisplaySize();
            displayBounds.set(0, 0, displaySize.x, displaySize.y);
            Point realSize = DisplayUtils.getRealDisplaySize();
            realDisplayBounds.set(0, 0, realSize.x, realSize.y);
        }
    }

}
