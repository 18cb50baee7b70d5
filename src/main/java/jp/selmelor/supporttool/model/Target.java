/*
 * Maps one row of the targets table, keyed by package name, holding feature flags, sensor ranges
 * and the related TargetObject rows. Each sensor range is a min/max pair in which -1 means unset,
 * and the has... methods treat a sensor as configured only when none of its bounds is -1. The row
 * whose package name equals ProcessConstants.DEFAULT_TEXT is the collective target: it gets a
 * fixed icon and label and counts as pausable and start-stoppable without checking actions. Other
 * targets take their icon and label from the installed package, falling back to generic resources
 * on any exception.
 */
package jp.selmelor.supporttool.model;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.device.ServiceChecks;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.adapter.TargetAdapter;
import jp.selmelor.supporttool.app.App;
import jp.selmelor.supporttool.process.ProcessConstants;

@DatabaseTable(tableName = "targets")
public class Target {
    @ForeignCollectionField public ForeignCollection<TargetObject> objects;

    @DatabaseField(id = true, columnName = "target_package_name") public String packageName;

    @DatabaseField(columnName = "is_keyboard")             public boolean isKeyboard = false;
    @DatabaseField(columnName = "is_pinning")              public boolean isPinning  = false;
    @DatabaseField(columnName = "is_system")               public boolean isSystem   = false;
    @DatabaseField(columnName = "is_object")               public boolean isObject   = false;
    @DatabaseField(columnName = "is_sensor")               public boolean isSensor   = false;
    @DatabaseField(columnName = "sensor_proximity_min")   public int proximityMin = -1;
    @DatabaseField(columnName = "sensor_proximity_max")   public int proximityMax = -1;
    @DatabaseField(columnName = "sensor_light_min")       public int lightMin     = -1;
    @DatabaseField(columnName = "sensor_light_max")       public int lightMax     = -1;
    @DatabaseField(columnName = "sensor_horizontal_min")  public int horizontalMin = -1;
    @DatabaseField(columnName = "sensor_horizontal_max")  public int horizontalMax = -1;
    @DatabaseField(columnName = "sensor_vertical_min")    public int verticalMin   = -1;
    @DatabaseField(columnName = "sensor_vertical_max")    public int verticalMax   = -1;

    public Target() {}

    // Intent actions supported by the target package
    public final Set<String> actions = new HashSet<>();

    /**
     * For example, min 0 and max 5 is a range, while min -1 with any max is not, so 0 is a valid
     * bound.
     */
    public final boolean hasProximity() {
        return proximityMin != -1 && proximityMax != -1;
    }
    public final boolean hasLight() {
        return lightMin != -1 && lightMax != -1;
    }
    /**
     * All four angle bounds must be set; a horizontal range alone does not count.
     */
    public final boolean hasOrientation() {
        return horizontalMin != -1 && horizontalMax != -1
                && verticalMin != -1 && verticalMax != -1;
    }
    public final boolean hasSensor() {
        return hasProximity() || hasLight() || hasOrientation();
    }

    /**
     * The collective always qualifies; any other target needs both the pause and the resume action
     * in actions, which this class only reads.
     */
    public final boolean isPausable() {
        return isCollective() || ( actions.contains("jp.selmelor.intent.action.SERVICE_PAUSE")
                && actions.contains("jp.selmelor.intent.action.SERVICE_RESUME") );
    }
    public final boolean isStartStoppable() {
        return isCollective() || ( actions.contains("jp.selmelor.intent.action.SERVICE_STOP")
                && actions.contains("jp.selmelor.intent.action.SERVICE_START") );
    }

    public final Drawable getIcon() {
        final Drawable icon;
        if (isCollective()) {
            icon = ContextCompat.getDrawable(App.getContext(), R.drawable.ic_done_all);
            // mutate gives this drawable its own state, so the gray tint does not spread to other
            // users of the same resource.
            icon.mutate().setColorFilter(ContextCompat.getColor(App.getContext(), R.color.gray), PorterDuff.Mode.SRC_IN);
        } else {
            // Any failure, such as the package no longer being installed, returns the generic help
            // icon instead.
            try {
                icon = App.getContext().getPackageManager()
                        .getApplicationInfo(packageName, 0)
                        .loadIcon(App.getContext().getPackageManager());
            } catch (Exception e) {
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_help);
            }
        }
        return icon;
    }
    public final String getLabel() {
        final String label;
        if (isCollective()) {
            label = AndroidServices.getLocalizedString(R.string.collective);
        } else {
            // As with the icon, any failure gives the localized "unknown" text.
            try {
                label = App.getContext().getPackageManager()
                        .getApplicationInfo(packageName, 0)
                        .loadLabel(App.getContext().getPackageManager())
                        .toString();
            } catch (Exception e) {
                return App.getContext().getString(R.string.unknown);
            }
        }
        return label;
    }

    /**
     * An entry in TargetAdapter.enabledStates overrides the check for a running process of the
     * package.
     */
    public final boolean isAllowed() {
        return TargetAdapter.enabledStates.containsKey(packageName)
                ? TargetAdapter.enabledStates.get(packageName)
                : ServiceChecks.hasRunningProcess(packageName);
    }

    /**
     * packageName must be non-null here, since equals is called on it.
     */
    public final boolean isCollective() {
        return packageName.equals(ProcessConstants.DEFAULT_TEXT);
    }

    @Override public String toString() {
        return packageName;
    }

    /**
     * Equality is by package-name text: any object whose toString matches counts as equal.
     */
    @Override public boolean equals(Object o) {
        return toString().equals(o.toString());
    }

    /**
     * Copies every persisted column; the objects collection and the actions set are left as they
     * are.
     */
    public final void copyFrom(Backup src) {
        packageName = src.packageName;

        isKeyboard = src.isKeyboard;
        isPinning  = src.isPinning;
        isSystem   = src.isSystem;
        isObject   = src.isObject;
        isSensor   = src.isSensor;

        proximityMin   = src.proximityMin;
        proximityMax   = src.proximityMax;
        lightMin       = src.lightMin;
        lightMax       = src.lightMax;
        horizontalMin  = src.horizontalMin;
        horizontalMax  = src.horizontalMax;
        verticalMin    = src.verticalMin;
        verticalMax    = src.verticalMax;
    }
}
