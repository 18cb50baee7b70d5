/*
 * Keeps Backup rows for targets taken out of the main table, and sets single feature columns on
 * them. saveTarget copies a target into a new Backup row. Each flag setter writes one column
 * through DatabaseQueries.updateField, with no row filter passed here.
 */
package jp.selmelor.supporttool.data.dao;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.supporttool.model.Backup;
import jp.selmelor.supporttool.model.Target;

/**
 * Stores backups of targets and updates their feature flags.
 * */
public final class FeatureSettings  {

    public static int saveTarget(Target target) {
        // Only the package name, the five flags and the four sensor min/max pairs are copied;
        // actions are not, and loadTargets rebuilds them from the receiver query.
        Backup b = new Backup();
        b.packageName = target.packageName;
        b.isKeyboard = target.isKeyboard;
        b.isPinning = target.isPinning;
        b.isSystem = target.isSystem;
        b.isObject = target.isObject;
        b.isSensor = target.isSensor;
        b.proximityMin = target.proximityMin;
        b.proximityMax = target.proximityMax;
        b.lightMin = target.lightMin;
        b.lightMax = target.lightMax;
        b.horizontalMin = target.horizontalMin;
        b.horizontalMax = target.horizontalMax;
        b.verticalMin = target.verticalMin;
        b.verticalMax = target.verticalMax;
        return DatabaseQueries.insert(b);
    }

    public static int setKeyboardFlag(boolean enable) {
        return DatabaseQueries.updateField(Backup.class, "is_keyboard", enable);
    }
    public static int setPinningFlag(boolean enable) {
        return DatabaseQueries.updateField(Backup.class, "is_pinning", enable);
    }
    public static int setSystemFlag(boolean enable) {
        return DatabaseQueries.updateField(Backup.class, "is_system", enable);
    }
    public static int setObjectFlag(boolean enable) {
        return DatabaseQueries.updateField(Backup.class, "is_object", enable);
    }
    public static int setSensorFlag(boolean enable) {
        return DatabaseQueries.updateField(Backup.class, "is_sensor", enable);
    }
}
