/*
 * Lists launchable apps as AppEntry objects, one per package, in the order the package manager
 * first returns each package. The map and the list hold the same AppEntry instances. Updating a
 * label through the map therefore changes the entry already in the list.
 */
package jp.selmelor.util.launcher;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selmelor.core.BaseApplication;

public final class LauncherApps {

    public static List<AppEntry> getLauncherApps() {
        Map<String, AppEntry> map = new HashMap<>();
        List<AppEntry> list = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> li;
        try {
            // If the query throws, an empty list is returned instead of passing the error on.
            li = BaseApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            return list;
        }
        for (ResolveInfo ri : li) {
            // A package with several launcher activities becomes one entry whose labels are joined
            // with " / ". For example, activities labeled Mail and Calendar in one package give
            // "Mail / Calendar". Only the first activity's icon is kept.
            if (map.containsKey(ri.activityInfo.applicationInfo.packageName)) {
                String newLabel = map.get(ri.activityInfo.applicationInfo.packageName).label + " / " + ri.activityInfo.loadLabel(BaseApplication.getContext().getPackageManager()).toString();
                map.get(ri.activityInfo.applicationInfo.packageName).label = newLabel;
            } else {
                AppEntry appEntry = new AppEntry();
                appEntry.packageName = ri.activityInfo.applicationInfo.packageName;
                appEntry.label = ri.activityInfo.loadLabel(BaseApplication.getContext().getPackageManager()).toString();
                try {
                    appEntry.icon = ri.loadIcon(BaseApplication.getContext().getPackageManager());
                } catch (OutOfMemoryError ignored) {
                }
                map.put(ri.activityInfo.applicationInfo.packageName, appEntry);
                list.add(appEntry);
            }
        }
        return list;
    }
}
