package jp.selmelor.supporttool.process;

import android.app.ActivityManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.selmelor.util.AndroidServices;

public final class RunningProcesses {
    public static Set<String> collectProcesses() {
        Set<String> runningProcesses = new HashSet<>();
        List<ActivityManager.RunningServiceInfo> runningServices = AndroidServices.getActivityManager().getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (!service.service.getClassName().startsWith("com.google") && service.clientLabel == 0) {
                runningProcesses.add(service.process);
            }
        }
        return runningProcesses;
    }

}
