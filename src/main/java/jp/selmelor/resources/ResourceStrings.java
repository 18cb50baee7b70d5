/*
 * Finds a string by the entry name of a local resource id, first in another package and then in
 * this app. The other package's name comes from a string resource, which defaults to
 * R.string.package_systemui. getResourceNameWithType lets the caller pick which package-name
 * string to use.
 */
package jp.selmelor.resources;

import android.content.res.Resources;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;

public final class ResourceStrings {

    public static String getResourceName(int resId) {
        // Only the entry name is kept, such as the part after "string/", so the lookup in the
        // other package matches by name alone.
        String localName = BaseApplication.getContext().getResources().getResourceEntryName(resId);
        return findStringByName(localName, R.string.package_systemui);
    }

    public static String getResourceNameWithType(int resId, int packageNameRes) {
        String localName = BaseApplication.getContext().getResources().getResourceEntryName(resId);
        return findStringByName(localName, packageNameRes);
    }

    private static String findStringByName(String name, int packageNameRes) {
        String packName = BaseApplication.getContext().getString(packageNameRes);
        // Any failure, such as the package not being installed, is swallowed, and the lookup falls
        // through to the app's own string.
        try {
            Resources r = BaseApplication.getContext().getPackageManager().getResourcesForApplication(packName);
            int resId = r.getIdentifier(name, ResourceIds.ResourceType.string.toString(), packName);
            if (resId != 0) {
                return r.getString(resId);
            }
        } catch (Exception ignored) {
        }
        // The fallback is used both when the lookup throws and when the other package has no
        // string of that name; it throws if the app lacks the name too.
        return AppResources.getAppString(name);
    }
}
