/*
 * Queries and deletes TargetObject rows by package name. findObjectRecords builds a raw SQL string
 * from TextJoiner helpers and runs it through DatabaseQueries.selectRaw.
 */
package jp.selmelor.supporttool.data.dao;

import java.util.List;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.db.TextJoiner;
import jp.selmelor.supporttool.model.TargetObject;

public final class ObjectRepository extends TextJoiner{

    public static List<TargetObject> findObjectRecords(String target_package_name) {
        String select = joinDefault();
        String from = addLeadingTag("objects");
        String where = addTrailingTag(formatTagged(
                // Select by specified application package.
                formatTagged("object_package_name", target_package_name),
                // Also restrict by target package names taken from backups.
                formatKeyValue("target_package_name",
                    joinAfterPrefix(new CharSequence[] {"target_package_name"})
                    + addLeadingTag("backups"))));
        // The three parts are joined with no separator added here, so each helper must supply its
        // own spacing and keywords.
        String sql = select + from + where;
        return DatabaseQueries.selectRaw(TargetObject.class, sql);
    }

    public static int deleteObjectRecords(String target_package_name) {
        // Removes the rows whose target_package_name equals the given name.
        return DatabaseQueries.deleteWhereEq(TargetObject.class,
                "target_package_name", target_package_name);
    }
}
