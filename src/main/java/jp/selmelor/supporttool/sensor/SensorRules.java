/*
 * Turns sensor readings into pause and resume decisions for target packages. Proximity and light
 * readings query matching targets at once, while orientation angles are only stored and checked by
 * OrientationTimerTask. Each sensor keeps its own set of packages it has paused, and a package is
 * resumed only when no set lists it any longer. applyFilter and reset are synchronized, since the
 * timer task calls applyFilter from its own thread.
 */
package jp.selmelor.supporttool.sensor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.sensor.OrientationListener;
import jp.selmelor.supporttool.data.dao.ItemRepository;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.dialog.NotificationHelper;
import jp.selmelor.supporttool.dialog.PauseManager;
import jp.selmelor.supporttool.process.FeatureFlags;
import jp.selmelor.supporttool.process.RunningProcesses;

public final class SensorRules implements OrientationListener.Callback {

    private final Set<String> proximityPackages   = new HashSet<String>();
    private final Set<String> lightPackages       = new HashSet<String>();
    /**
     * This set is package-private so OrientationTimerTask can pass it to applyFilter.
     */
    final Set<String>         orientationPackages = new HashSet<String>();

    public Timer timer = null;

    /**
     * -1 ensures the first light reading is always applied.
     */
    private int     lastLight       = -1;
    /**
     * These are written by onOrientationChanged and read by OrientationTimerTask.
     */
    int horizontalAngle = 0;
    int verticalAngle   = 0;

    public final synchronized void reset() {
        // A reading after a restart is applied even when it equals the last one.
        lastLight = -1;
        proximityPackages.clear();
        lightPackages.clear();
        orientationPackages.clear();
        if (timer == null) return;
        timer.cancel();
        timer = null;
    }

    private boolean hasPackages() {
        return proximityPackages.size() > 0 ||
                lightPackages.size() > 0 ||
                orientationPackages.size() > 0;
    }
    private boolean isListed(String packageName) {
        return proximityPackages.contains(packageName) ||
                lightPackages.contains(packageName) ||
                orientationPackages.contains(packageName);
    }

    @Override public final void onProximityChanged(int current) {
        applyFilter( DatabaseQueries.selectBetween(Target.class,
                "sensor_proximity_min", "sensor_proximity_max", current), proximityPackages );
    }

    @Override public final void onLightChanged(int current) {
        // Repeated light values are skipped; proximity readings are applied every time.
        if (lastLight == current) return;
        lastLight = current;

        applyFilter( DatabaseQueries.selectBetween(Target.class,
                "sensor_light_min", "sensor_light_max", current), lightPackages );
    }

    @Override public final void onOrientationChanged(int horizontal, int vertical) {
        horizontalAngle = horizontal;
        verticalAngle   = vertical;
    }

    // Pauses the packages of the matched targets and resumes the previously paused ones
    final synchronized void applyFilter(List<Target> targets, Set<String> packages) {
        // Some targets match the reading, so their packages are paused now.
        if (targets.size() > 0) {
            final List<String> pauses = new ArrayList<>();
            final Set<String> currentProcesses = RunningProcesses.collectProcesses();
            // A matching collective target stands for every sensor target that ItemRepository
            // loads.
            for (final Target target : targets) {
                if (!target.isCollective()) {
                    if (PauseManager.pausePackage(target.packageName, currentProcesses, FeatureFlags.Feature.SENSOR))
                        pauses.add(target.packageName);
                } else for (Target t : ItemRepository.loadSensorTargets())
                    if (PauseManager.pausePackage(t.packageName, currentProcesses, FeatureFlags.Feature.SENSOR))
                        pauses.add(t.packageName);
            }
            // Removing this pass's pauses leaves only the packages paused earlier but not now. For
            // example, set {a, b} with pauses [b, c] gives resume [a] and the new set {b, c}; a is
            // resumed unless the other sensors' sets list it.
            for (final String pausing : pauses) packages.remove(pausing);
            final List<String> resume = new ArrayList<>(packages);
            // The set is replaced by exactly the packages paused in this pass, before the isListed
            // check, so a package that left this sensor's range is not kept by its own entry.
            packages.clear();
            for (final String pausing : pauses) packages.add(pausing);
            for (final String pausing : resume)
                if (!isListed(pausing)) PauseManager.resumePackage(pausing, FeatureFlags.Feature.SENSOR);
        } else {
            // Nothing matches, so every package held by this sensor is released, unless another
            // sensor's set still lists it.
            final List<String> resume = new ArrayList<>();
            for (String s : packages) resume.add(s);
            packages.clear();
            for (String s : resume) if (!isListed(s)) PauseManager.resumePackage(s, FeatureFlags.Feature.SENSOR);
        }
        // Once no sensor holds any package, the sensor notification is removed.
        if (!hasPackages()) NotificationHelper.cancelSensorNotification();
    }
}
