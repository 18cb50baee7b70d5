/*
 * Looks up the app's own resources by name and type within the application package, through
 * BaseApplication's context.
 */
package jp.selmelor.resources;

import jp.selmelor.core.BaseApplication;

public final class AppResources {

    public static int findAppResourceId(String name, ResourceIds.ResourceType type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return BaseApplication.getContext().getResources().getIdentifier(name, type.toString(), BaseApplication.getContext().getPackageName());
    }

    public static String getAppString(String name) {
        // When the name is unknown, the id is 0 and getString throws Resources.NotFoundException.
        return BaseApplication.getContext().getResources().getString(findAppResourceId(name, ResourceIds.ResourceType.string));
    }
}
