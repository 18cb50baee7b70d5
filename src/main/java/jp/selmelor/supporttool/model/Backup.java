/*
 * Maps one row of the backups table, keyed by package name, with the same flag and sensor-range
 * columns as Target. Target.copyFrom copies these fields back. Every range bound defaults to -1,
 * the value the Target checks read as an unset bound.
 */
package jp.selmelor.supporttool.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "backups")
public class Backup {
    @DatabaseField(id = true, columnName = "target_package_name") public String packageName;

    @DatabaseField(columnName = "is_keyboard")             public boolean isKeyboard = false;
    @DatabaseField(columnName = "is_pinning")              public boolean isPinning  = false;
    @DatabaseField(columnName = "is_system")               public boolean isSystem   = false;
    @DatabaseField(columnName = "is_object")               public boolean isObject   = false;
    @DatabaseField(columnName = "is_sensor")               public boolean isSensor   = false;
    /**
     * Each sensor is a min/max pair, and a pair counts as a range only when neither value is -1.
     */
    @DatabaseField(columnName = "sensor_proximity_min")   public int proximityMin = -1;
    @DatabaseField(columnName = "sensor_proximity_max")   public int proximityMax = -1;
    @DatabaseField(columnName = "sensor_light_min")       public int lightMin     = -1;
    @DatabaseField(columnName = "sensor_light_max")       public int lightMax     = -1;
    @DatabaseField(columnName = "sensor_horizontal_min")  public int horizontalMin = -1;
    @DatabaseField(columnName = "sensor_horizontal_max")  public int horizontalMax = -1;
    @DatabaseField(columnName = "sensor_vertical_min")    public int verticalMin   = -1;
    @DatabaseField(columnName = "sensor_vertical_max")    public int verticalMax   = -1;

    public Backup() {}
}
