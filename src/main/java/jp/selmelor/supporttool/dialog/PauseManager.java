/*
 * Tracks which target packages are paused and why, sending them pause broadcasts or resuming their
 * services. Each package has a bit mask of the features holding it paused: pinning, system UI,
 * object, keyboard and sensor. The first bit sends the pause broadcast and that feature's notice,
 * and the package is resumed only when its last bit is cleared. setForegroundPackage resets all
 * state and rebuilds it, onForegroundChanged reacts to later foreground switches, and
 * refreshPinning follows lock task mode.
 */
package jp.selmelor.supporttool.dialog;

import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.device.LockTaskCheck;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.app.App;
import jp.selmelor.supporttool.control.ServiceControl;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.model.TargetObject;
import jp.selmelor.supporttool.data.dao.ItemRepository;
import jp.selmelor.supporttool.data.dao.SystemFlagMap;
import jp.selmelor.supporttool.data.dao.TargetPackageMap;
import jp.selmelor.supporttool.data.dao.ObjectRepository;
import jp.selmelor.supporttool.process.FeatureFlags.Feature;
import jp.selmelor.supporttool.process.RunningProcesses;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;

public final class PauseManager {

    /**
     * One shared Intent is reused for every foreground broadcast, and its package extra is
     * overwritten each time.
     */
    private static final Intent foregroundIntent = new Intent("jp.selmelor.intent.action.FOREGROUND_PACKAGE_CHANGED");
    /**
     * Maps a package name to the OR of the Feature bits currently holding it paused. Zero or
     * absent means this class is not holding it paused.
     */
    private static final HashMap<String, Integer> pauseFlags = new HashMap<>();
    /**
     * Holds the packages paused for Feature.OBJECT by the last object refresh, so the next refresh
     * can resume those no longer needed.
     */
    private static final Set<String> objectPackages = new HashSet<>();
    public static CharSequence foregroundPackage;
    /**
     * Stores the last lock task state seen by refreshPinning, so it acts only on a change.
     */
    private static boolean pinningActive = false;

    /**
     * Clears every pause record and resumes the service of each non-collective stored target,
     * whether or not it was paused, then cancels all of this app's notifications.
     */
    public static void reset() {
        SensorMonitor.stop();
        pauseFlags.clear();
        objectPackages.clear();
        pinningActive = false;
        foregroundPackage = null;

        for (Target target : ItemRepository.loadStoredTargets()) {
            if (target.isCollective())
                continue;
            ServiceControl.resumeService(target.packageName);
        }
        AndroidServices.getNotificationManager().cancelAll();
    }

    public static void setForegroundPackage(CharSequence packageName) {
        // reset sets pinningActive to false, so refreshPinning below acts only when lock task mode
        // is on.
        reset();
        if (packageName != null)
            foregroundPackage = packageName;
        // This is also called with null, and the helper returns early in that case.
        NotificationHelper.showForegroundNotification(packageName);
        refreshPinning();
        refreshObjectPackages();
        SensorMonitor.start();
    }

    public static boolean pausePackage(String packageName, Set<String> runningProcesses, Feature feature) {
        // Below Android O a package is paused only if it appears among the running processes. From
        // O on, the running check is skipped.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || runningProcesses.contains(packageName)))
            return false;
        Integer flags = pauseFlags.get(packageName);
        // The pause broadcast and notice go out only for the first feature; when other bits are
        // already set, only the new bit is added. Example: with PINNING stored, pausing for OBJECT
        // sends nothing and stores PINNING|OBJECT.
        if (flags == null || flags == 0) {
            flags = 0;
            Intent intent = new Intent("jp.selmelor.intent.action.SERVICE_PAUSE");
            intent.setPackage(packageName);
            App.getContext().sendBroadcast(intent);
            switch (feature) {
                case PINNING:
                    if (PreferenceUtils.getBooleanPref(R.string.key_notification_pinning))
                        NotificationHelper.showPausedNotification(R.id.notification_pinning, R.drawable.recents_lock_to_app_pin, R.string.pinning);
                    break;
                case SYSTEM:
                    if (PreferenceUtils.getBooleanPref(R.string.key_notification_system))
                        NotificationHelper.showPausedNotification(R.id.notification_system, R.drawable.ic_android, R.string.system);
                    break;
                case OBJECT:
                    if (PreferenceUtils.getBooleanPref(R.string.key_notification_object))
                        NotificationHelper.showPausedNotification(R.id.notification_object, R.drawable.ic_apps, R.string.object);
                    break;
                case KEYBOARD:
                    if (PreferenceUtils.getBooleanPref(R.string.key_notification_keyboard))
                        NotificationHelper.showPausedNotification(R.id.notification_keyboard, R.drawable.ic_keyboard, R.string.keyboard);
                    break;
                case SENSOR:
                    if (PreferenceUtils.getBooleanPref(R.string.key_notification_sensor))
                        NotificationHelper.showPausedNotification(R.id.notification_sensor, R.drawable.ic_tap_and_play, R.string.sensor);
                    break;
                default:
                    break;
            }
        }
        // Returns true whenever the bit is recorded, including when the package was already
        // paused.
        pauseFlags.put(packageName, flags | feature.bits);
        return true;
    }

    /**
     * Clears one feature's bits, and the service is resumed only when those were the last bits
     * set. Example: with PINNING|OBJECT stored, resuming OBJECT leaves PINNING and does not
     * resume, while resuming PINNING next reaches 0 and resumes. Unknown packages are ignored, and
     * a package already at 0 stays at 0 with no second resume.
     */
    public static void resumePackage(String packageName, Feature feature) {
        Integer flags = pauseFlags.get(packageName);
        if (flags == null)
            return;
        if (flags != 0 && (flags & ~feature.bits) == 0)
            // resume
            ServiceControl.resumeService(packageName);
        pauseFlags.put(packageName, flags & ~feature.bits);
    }

    public static void refreshPinning() {
        // Acts only when lock task mode differs from the last state seen, so repeated calls do
        // nothing.
        if (pinningActive == LockTaskCheck.isInLockTaskMode())
            return;
        pinningActive = LockTaskCheck.isInLockTaskMode();
        Set<String> runningProcesses = RunningProcesses.collectProcesses();
        for (Target target : ItemRepository.loadPinningTargets()) {
            if (pinningActive)
                pausePackage(target.packageName, runningProcesses, Feature.PINNING);
            else
                resumePackage(target.packageName, Feature.PINNING);
        }
        // The pinning notice is removed on leaving lock task mode, and other features keep their
        // pauses.
        if (!pinningActive)
            NotificationHelper.cancelPinningNotification();
    }

    public static void onForegroundChanged(CharSequence packageName) {
        // A null or unchanged package is ignored, so the broadcast and the refresh run once per
        // switch.
        if (packageName == null || packageName.equals(foregroundPackage))
            return;
        foregroundPackage = packageName;
        foregroundIntent.putExtra("jp.selmelor.intent.extra.package.NAME", foregroundPackage);
        App.getContext().sendBroadcast(foregroundIntent);

        boolean isSystemUi = App.getContext().getString(R.string.package_systemui).equals(packageName);
        Set<String> runningProcesses = RunningProcesses.collectProcesses();
        // Targets chosen by the two maps are paused for Feature.SYSTEM while the system UI is in
        // front, and released when any other package is.
        for (Target target : DatabaseQueries.selectWhere(Target.class, new SystemFlagMap(), new TargetPackageMap())) {
            if (isSystemUi)
                pausePackage(target.packageName, runningProcesses, Feature.SYSTEM);
            else
                resumePackage(target.packageName, Feature.SYSTEM);
        }
        if (!isSystemUi)
            AndroidServices.getNotificationManager().cancel(R.id.notification_system);

        // While the system UI is in front, object pauses are left as they were, and they are
        // recomputed on the next switch to another app.
        if (isSystemUi)
            return;
        refreshObjectPackages();
    }

    /**
     * Recomputes object pauses for the current foreground package. Each object record pauses its
     * target's package, or, for a collective target, every object target from the repository.
     */
    private static void refreshObjectPackages() {
        if (foregroundPackage == null)
            return;
        List<TargetObject> objects = ObjectRepository.findObjectRecords(foregroundPackage.toString());
        if (objects.size() > 0) {
            Set<String> runningProcesses = RunningProcesses.collectProcesses();
            List<String> pausedPackages = new ArrayList<>();
            for (TargetObject targetObject : objects) {
                if (targetObject.target.isCollective()) {
                    for (Target target : ItemRepository.loadObjectTargets()) {
                        // A false result, meaning the package is not running before Android O,
                        // keeps the package out of the tracked set.
                        if (pausePackage(target.packageName, runningProcesses, Feature.OBJECT))
                            pausedPackages.add(target.packageName);
                    }
                } else if (pausePackage(targetObject.target.packageName, runningProcesses, Feature.OBJECT))
                    pausedPackages.add(targetObject.target.packageName);
            }
            // Packages from the previous round that were not paused again are resumed for OBJECT,
            // and then the set is replaced. Example: with previous {A, B} and [B, C] paused now,
            // removing B and C leaves {A}, A is resumed, and the set becomes {B, C}.
            for (String packageName : pausedPackages)
                objectPackages.remove(packageName);
            for (String packageName : objectPackages)
                resumePackage(packageName, Feature.OBJECT);

            objectPackages.clear();
            for (String packageName : pausedPackages)
                objectPackages.add(packageName);
        } else {
            // When the foreground package has no records, every package previously paused for
            // objects is released and the object notice is removed.
            for (String packageName : objectPackages)
                resumePackage(packageName, Feature.OBJECT);
            objectPackages.clear();
            NotificationHelper.cancelObjectNotification();
        }
    }
}
