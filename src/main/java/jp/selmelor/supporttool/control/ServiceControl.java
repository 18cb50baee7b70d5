package jp.selmelor.supporttool.control;

import android.content.Intent;

import jp.selmelor.supporttool.app.App;

public final class ServiceControl {

    public static void startService(String pkg){
        Intent intent = new Intent("jp.selmelor.intent.action.SERVICE_START");
        intent.setPackage(pkg);
        App.getContext().sendBroadcast(intent);
    }

    public static void stopService(String pkg){
        Intent intent = new Intent("jp.selmelor.intent.action.SERVICE_STOP");
        intent.setPackage(pkg);
        App.getContext().sendBroadcast(intent);
    }

    public static void resumeService(String pkg){
        Intent intent = new Intent("jp.selmelor.intent.action.SERVICE_RESUME");
        intent.setPackage(pkg);
        App.getContext().sendBroadcast(intent);
    }

}
