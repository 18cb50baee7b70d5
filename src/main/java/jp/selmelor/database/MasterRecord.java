package jp.selmelor.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "masters")
public class MasterRecord {
    @DatabaseField(canBeNull = false, columnName = "value")
    public String value;
    @DatabaseField(canBeNull = false, id = true, columnName = "key")
    public int key;

    public static final class SortOrder {
        public static final int THIRD = 3;
        public static final int SECOND = 2;
        public static final int FIRST = 1;
        private static final int[] VALUES = {FIRST, SECOND, THIRD};

        protected SortOrder() {
        }
    }
}
