/*
 * Reads and maintains the list of target apps shown on the main screen. Rows whose
 * target_package_name equals ProcessConstants.DEFAULT_TEXT are the collector, or collective row;
 * all other rows are per-app targets. loadTargets merges stored targets, backups and the apps that
 * receive the four service broadcasts. It then writes the outcome back and syncs the collector's
 * keyboard, pinning and system flags with the targets. The other methods query or set single flags
 * on Target rows and FeatureSettings backups.
 */
package jp.selmelor.supporttool.data.dao;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.supporttool.app.App;
import jp.selmelor.supporttool.model.Backup;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.process.ProcessConstants;

public final class ItemRepository {

    private static List<Target> loadSupportTargets() {
        return DatabaseQueries.selectEq(Target.class, "target_package_name",
                ProcessConstants.DEFAULT_TEXT);
    }

    /**
     * Takes the first matching row, so it throws if the package has no row; the caller inserts the
     * target just before.
     */
    private static Target findTargetByPackage(String package_) {
        return DatabaseQueries.selectEq(Target.class, "target_package_name",
                package_).get(0);
    }

    public static List<Target> loadStoredTargets() {
        return DatabaseQueries.selectNe(Target.class, "target_package_name",
                ProcessConstants.DEFAULT_TEXT);
    }

    public static List<Target> loadTargets() {
        /**
         * Create new target list with supported applications.
         */
        final List<Target> supportTargets = loadSupportTargets();
        // With no collector row nothing else is loaded and the empty list is returned, so the
        // screen stays empty.
        if (supportTargets.size() == 0) {
            return supportTargets;
        }
        final Target collector = supportTargets.get(0);

        // Load stored targets.
        final List<Target> targets = loadStoredTargets();

        // Restore backed up targets.
        for (Backup backup: DatabaseQueries.selectAll(Backup.class)) {
            Target target = new Target();
            target.copyFrom(backup);
            targets.add(target);
        }

        // Generate map from current target list.
        final Map<String, Target> packageToTarget = new HashMap<>();
        for (Target target: targets) {
            // If a package occurs twice in the list, the later entry wins in the map, and new
            // actions are added to that entry.
            packageToTarget.put(target.packageName, target);
        }

        // Delete temporary backups.
        DatabaseQueries.deleteAll(Backup.class);

        /**
         * Add and merge new received action to target list for each action type.
         */
        final String[] actions = new String[] {
                "jp.selmelor.intent.action.SERVICE_START",
                "jp.selmelor.intent.action.SERVICE_STOP",
                "jp.selmelor.intent.action.SERVICE_PAUSE",
                "jp.selmelor.intent.action.SERVICE_RESUME"
        };

        // Query broadcast receivers for each action.
        final PackageManager packageManager = App.getContext().getPackageManager();
        for (String action: actions) {
            Intent intent = new Intent(action);
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);

            // A package that receives several actions gets one Target; for example, one registered
            // for START and PAUSE ends with both actions.
            for (ResolveInfo receiver: receivers) {
                // Check if the package has already been added to the result.
                if (packageToTarget.containsKey(receiver.activityInfo.packageName)) {
                    Target t = packageToTarget.get(receiver.activityInfo.packageName);
                    // Add new action to the existing application.
                    t.actions.add(action);
                } else {
                    // Add new application to the result.
                    Target t = new Target();
                    t.packageName = receiver.activityInfo.packageName;

                    // Set target features same as collector.
                    t.isKeyboard = collector.isKeyboard;
                    t.isPinning = collector.isPinning;
                    t.isSystem = collector.isSystem;
                    t.isObject = collector.isObject;
                    t.isSensor = collector.isSensor;

                    // Store currently received action.
                    t.actions.add(action);

                    // Add to result.
                    targets.add(t);
                    packageToTarget.put(receiver.activityInfo.packageName, t);
                }
            }
        }
        // Clear temporary index map.
        packageToTarget.clear();

        /**
         * Store target list, customize topmost row and remove non-pausable target.
         */
        boolean keyboardAll = true, pinningAll = true, systemAll = true;
        // Walking from the end lets remove(i) run without shifting entries still to be visited.
        for (int i = targets.size() - 1; i >= 0; i--) {
            // If not pausable (nor startable or stoppable) then delete from result.
            if (!targets.get(i).isPausable()
                    && !targets.get(i).isStartStoppable()) {
                FeatureSettings.saveTarget(targets.get(i));
                DatabaseQueries.delete(targets.get(i));
                targets.remove(i);
                continue;
            }

            // If stop or start only then delete from database.
            if (!targets.get(i).isPausable()) {
                FeatureSettings.saveTarget(targets.get(i));
                DatabaseQueries.delete(targets.get(i));
                continue;
            }

            // Check previous determinations.
            if (targets.get(i).objects == null) {
                // Store new target to database.
                DatabaseQueries.insert(targets.get(i));

                // Make target fully available.
                Target newTarget = findTargetByPackage(targets.get(i).packageName);
                newTarget.actions.addAll(targets.get(i).actions);
                targets.set(i, newTarget);

                // Re-determine feature flags.
                if (!targets.get(i).isKeyboard) {
                    keyboardAll = false;
                }
                if (!targets.get(i).isPinning) {
                    pinningAll = false;
                }
                if (!targets.get(i).isSystem) {
                    systemAll = false;
                }
                continue;
            }

            // Re-determine feature flags.
            if (!targets.get(i).isKeyboard) {
                keyboardAll = false;
            }
            if (!targets.get(i).isPinning) {
                pinningAll = false;
            }
            if (!targets.get(i).isSystem) {
                systemAll = false;
            }
        }

        // Re-determine collector feature flags.
        if (collector.isKeyboard != keyboardAll) {
            collector.isKeyboard = keyboardAll;
            DatabaseQueries.createOrUpdate(collector);
            if (keyboardAll) {
                FeatureSettings.setKeyboardFlag(keyboardAll);
            }
        }
        if (collector.isPinning != pinningAll) {
            collector.isPinning = pinningAll;
            DatabaseQueries.createOrUpdate(collector);
            if (pinningAll) {
                FeatureSettings.setPinningFlag(pinningAll);
            }
        }
        if (collector.isSystem != systemAll) {
            collector.isSystem = systemAll;
            DatabaseQueries.createOrUpdate(collector);
            if (systemAll) {
                FeatureSettings.setSystemFlag(systemAll);
            }
        }

        // Add collector to topmost row if not empty.
        if (targets.size() != 0) {
            targets.add(0, collector);
        }
        return targets;
    }

    /**
     * The first map holds the flag column and value, the second the collector's package name;
     * selectWhere decides how each is applied. Double-brace maps are anonymous HashMap subclasses.
     */
    public static List<Target> loadKeyboardTargets() {
        return DatabaseQueries.selectWhere(Target.class, new HashMap<String, Object>() {{
            put("is_keyboard", true);
        }},
        new HashMap<String, Object>() {{
            put("target_package_name", ProcessConstants.DEFAULT_TEXT);
        }});
    }

    public static List<Target> loadPinningTargets() {
        return DatabaseQueries.selectWhere(Target.class, new HashMap<String, Object>() {{
            put("is_pinning", true);
        }},
        new HashMap<String, Object>() {{
            put("target_package_name", ProcessConstants.DEFAULT_TEXT);
        }});
    }

    public static List<Target> loadObjectTargets() {
        return DatabaseQueries.selectWhere(Target.class, new HashMap<String, Object>() {{
            put("is_object", true);
        }},
        new HashMap<String, Object>() {{
            put("target_package_name", ProcessConstants.DEFAULT_TEXT);
        }});
    }

    public static List<Target> loadSensorTargets() {
        return DatabaseQueries.selectWhere(Target.class, new HashMap<String, Object>() {{
            put("is_sensor", true);
        }},
        new HashMap<String, Object>() {{
            put("target_package_name", ProcessConstants.DEFAULT_TEXT);
        }});
    }

    /**
     * Backups are updated first, then Target rows; only the result of the Target update is
     * returned.
     */
    public static int updateObjectFlag(boolean isObject) {
        FeatureSettings.setObjectFlag(isObject);

        return DatabaseQueries.updateField(Target.class, "is_object", isObject);
    }

    public static int updateSensorFlag(boolean isSensor) {
        FeatureSettings.setSensorFlag(isSensor);

        return DatabaseQueries.updateField(Target.class, "is_sensor", isSensor);
    }
}
