/*
 * Maps one row of the objects table, linking an object package name to its owning Target, which
 * ORMLite loads along with the row.
 */
package jp.selmelor.supporttool.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "objects")
public class TargetObject {
    @DatabaseField(columnName = "object_package_name", canBeNull = false) public String objectPackageName;
    @DatabaseField(columnName = "target_package_name", foreign = true, foreignAutoRefresh = true)
    public Target target;
    public TargetObject() {}
}
