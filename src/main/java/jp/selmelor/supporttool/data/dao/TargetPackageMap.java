/*
 * HashMap from column name to value that holds only target_package_name mapped to the collector's
 * DEFAULT_TEXT when created.
 */
package jp.selmelor.supporttool.data.dao;

import java.util.HashMap;

import jp.selmelor.supporttool.process.ProcessConstants;

public final class TargetPackageMap extends HashMap<String, Object> {

    public TargetPackageMap() {
        super();
        put("target_package_name", ProcessConstants.DEFAULT_TEXT);
    }
}
