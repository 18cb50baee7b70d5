/*
 * HashMap from column name to value that holds only is_system mapped to true when created.
 */
package jp.selmelor.supporttool.data.dao;

import java.util.HashMap;

public final class SystemFlagMap extends HashMap<String, Object> {

    public SystemFlagMap() {
        super();
        put("is_system", true);
    }
}
