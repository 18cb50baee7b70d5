/*
 * Returns the id of a named platform resource in the "android" package, or 0 when it does not
 * exist.
 */
package jp.selmelor.resources;

import android.content.res.Resources;

public final class SystemResources {

    public static int findSystemResourceId(String name, ResourceIds.ResourceType type) {
        return Resources.getSystem().getIdentifier(name, type.toString(), "android");
    }
}
