package jp.selmelor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.selmelor.provider.DataProviderBase;

/**
 * The database version equals the slot count. Slot i holds the tables and seed rows added in
 * version i.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public DatabaseHelper(Context context) {
        // The file name is the package name with a .db suffix.
        super(context, context.getPackageName() + ".db", null, DataProviderBase.getSlotCount());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        // Slots are 1-based. A fresh install applies every slot in order. A failing table or row
        // is skipped, so the rest still run.
        for (int i = 1; i <= DataProviderBase.getSlotCount(); i++) {
            for (Class<?> cls : DataProviderBase.createClassSlots().get(i)) {
                try {
                    TableUtils.createTable(connectionSource, cls);
                } catch (SQLException sqle) {
                }
            }
            for (Object obj : DataProviderBase.createObjectSlots().get(i)) {
                try {
                    getDao((Class) obj.getClass()).create(obj);
                } catch (SQLException sqle) {
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
        // Applies only the slots above oldVersion. For example, going from 2 to 4 runs slots 3 and
        // 4.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            for (Class<?> cls : DataProviderBase.createClassSlots().get(i)) {
                try {
                    TableUtils.createTable(connectionSource, cls);
                } catch (SQLException sqle) {
                }
            }
            SparseArray<List<String>> queriesSlots = new SparseArray<>();
            for (int j = 1; j <= DataProviderBase.getSlotCount(); j++) {
                queriesSlots.put(j, new ArrayList<String>());
            }
            for (String query : queriesSlots.get(i)) {
                try {
                    database.execSQL(query);
                } catch (android.database.SQLException e) {
                }
            }
            for (Object obj : DataProviderBase.createObjectSlots().get(i)) {
                try {
                    getDao((Class) obj.getClass()).create(obj);
                } catch (SQLException sqle) {
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
