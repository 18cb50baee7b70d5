package jp.selmelor.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static ORMLite wrappers on the shared helper. acquireHelper must have run first. If the helper
 * is closed, or on any error, they return an empty list, 0 or null instead of throwing.
 */
public final class DatabaseQueries {

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectAll(Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            list = DatabaseManager.getHelper().getDao(cls).queryForAll();
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectRaw(Class<T> cls, String query) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            Dao d = DatabaseManager.getHelper().getDao(cls);
            list = DatabaseManager.getHelper().getDao(cls).queryRaw(query, d.getRawRowMapper()).getResults();
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectEq(Class<T> cls, String field, Object value) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            list = DatabaseManager.getHelper().getDao(cls).queryForEq(field, value);
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectNe(Class<T> cls, String field, Object value) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            list = DatabaseManager.getHelper().getDao(cls).queryBuilder().where().ne(field, value).query();
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectWhere(Class<T> cls, Map<String, Object> eq, Map<String, Object> ne) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            QueryBuilder b = DatabaseManager.getHelper().getDao(cls).queryBuilder();
            Where where = b.where();
            for (Map.Entry<String, Object> entry : eq.entrySet()) {
                where.eq(entry.getKey(), entry.getValue()).and();
            }
            Iterator<String> i = ne.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                where.ne(key, ne.get(key));
                if (i.hasNext()) {
                    where.and();
                }
            }
            // Building the statement first makes a malformed clause fail here, so the call returns
            // an empty list.
            b.prepareStatementString();
            list = b.query();
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectGe(Class<T> cls, String fieldName, Object value) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            list = DatabaseManager.getHelper().getDao(cls).queryBuilder().where().ge(fieldName, value).query();
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectBetween(Class<T> cls, String lowFieldName, String highFieldName, Object value) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            list = DatabaseManager.getHelper().getDao(cls).queryBuilder().where().le(lowFieldName, value).and().ge(highFieldName, value).query();
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> selectBetweenEither(Class<T> cls, String fieldLow1, String fieldHigh1, Object val1, String fieldLow2, String fieldHigh2, Object val2) {
        List<T> list = new ArrayList<>();
        if (!DatabaseManager.getHelper().isOpen()) {
            return list;
        }
        try {
            QueryBuilder b = DatabaseManager.getHelper().getDao(cls).queryBuilder();
            Where where = b.where();
            where = where.or(where.le(fieldLow1, val1).and().ge(fieldHigh1, val1), where.le(fieldLow2, val2).and().ge(fieldHigh2, val2));
            b.prepareStatementString();
            list = b.query();
            return list;
        } catch (Exception sqle) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> int insert(T obj) {
        if (!DatabaseManager.getHelper().isOpen()) {
            return 0;
        }
        try {
            return DatabaseManager.getHelper().getDao((Class) obj.getClass()).create(obj);
        } catch (Exception sqle) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Dao.CreateOrUpdateStatus createOrUpdate(T obj) {
        if (!DatabaseManager.getHelper().isOpen()) {
            return null;
        }
        try {
            return DatabaseManager.getHelper().getDao((Class) obj.getClass()).createOrUpdate(obj);
        } catch (Exception sqle) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> int updateField(Class<T> cls, String fieldName, Object value) {
        if (!DatabaseManager.getHelper().isOpen()) {
            return 0;
        }
        try {
            UpdateBuilder b = DatabaseManager.getHelper().getDao(cls).updateBuilder();
            b.updateColumnValue(fieldName, value);
            b.prepareStatementString();
            return b.update();
        } catch (Exception sqle) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> int deleteAll(Class<T> cls) {
        if (!DatabaseManager.getHelper().isOpen()) {
            return 0;
        }
        try {
            return TableUtils.clearTable(DatabaseManager.getHelper().getConnectionSource(), cls);
        } catch (Exception sqle) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> int delete(T obj) {
        if (!DatabaseManager.getHelper().isOpen()) {
            return 0;
        }
        try {
            return DatabaseManager.getHelper().getDao((Class) obj.getClass()).delete(obj);
        } catch (Exception sqle) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> int deleteWhereEq(Class<T> cls, String fieldName, Object value) {
        if (!DatabaseManager.getHelper().isOpen()) {
            return 0;
        }
        try {
            DeleteBuilder b = DatabaseManager.getHelper().getDao(cls).deleteBuilder();
            b.where().eq(fieldName, value);
            b.prepareStatementString();
            return b.delete();
        } catch (Exception sqle) {
            return 0;
        }
    }
}
