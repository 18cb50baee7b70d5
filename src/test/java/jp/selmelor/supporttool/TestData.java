package jp.selmelor.supporttool;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.Map;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.database.MasterRecord;
import jp.selmelor.provider.DataProviderBase;
import jp.selmelor.supporttool.model.Backup;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.model.TargetObject;
import jp.selmelor.supporttool.process.ProcessConstants;
import jp.selmelor.util.AndroidServices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests put around the app: a database as a restore brings it, and other installed apps.
 */
public final class TestData {

    public static final String PAUSE = "jp.selmelor.intent.action.SERVICE_PAUSE";
    public static final String RESUME = "jp.selmelor.intent.action.SERVICE_RESUME";
    public static final String START = "jp.selmelor.intent.action.SERVICE_START";
    public static final String STOP = "jp.selmelor.intent.action.SERVICE_STOP";

    /**
     * Writes the app's database file with its own tables, the collector row and the given rows, at
     * DatabaseHelper's version, as a restore would.
     */
    public static File createDatabase(Object... rows) throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(RuntimeEnvironment.getApplication().getPackageName() + ".db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        AndroidConnectionSource source = new AndroidConnectionSource(db);
        for (Class<?> cls : new Class<?>[] {MasterRecord.class, Target.class, TargetObject.class, Backup.class})
            TableUtils.createTable(source, cls);
        Target collector = new Target();
        collector.packageName = ProcessConstants.DEFAULT_TEXT;
        createRow(source, collector);
        for (Object row : rows)
            createRow(source, row);
        db.setVersion(DataProviderBase.getSlotCount());
        source.close();
        db.close();
        DaoManager.clearCache();
        return file;
    }

    @SuppressWarnings("unchecked")
    private static void createRow(AndroidConnectionSource source, Object row) throws Exception {
        DaoManager.createDao(source, (Class<Object>) row.getClass()).create(row);
    }

    public static Target target(String packageName) {
        Target target = new Target();
        target.packageName = packageName;
        return target;
    }

    /**
     * Installs another app whose broadcast receiver answers the given actions, optionally with a
     * launcher activity.
     */
    public static void installApp(String packageName, boolean launchable, String... actions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        info.applicationInfo.nonLocalizedLabel = "Label of " + packageName;
        shadowOf(BaseApplication.getContext().getPackageManager()).installPackage(info);
        if (actions.length > 0) {
            ComponentName receiver = new ComponentName(packageName, packageName + ".Receiver");
            IntentFilter filter = new IntentFilter();
            for (String action : actions)
                filter.addAction(action);
            shadowOf(BaseApplication.getContext().getPackageManager()).addReceiverIfNotPresent(receiver);
            shadowOf(BaseApplication.getContext().getPackageManager()).addIntentFilterForReceiver(receiver, filter);
        }
        if (launchable) {
            ComponentName activity = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(BaseApplication.getContext().getPackageManager()).addActivityIfNotPresent(activity).nonLocalizedLabel = "Label of " + packageName;
            shadowOf(BaseApplication.getContext().getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the work of a background thread has come back to it.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.call());
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks a dialog button; the dialog hands the click on through the main looper.
     */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    public static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Marks this app's accessibility service as turned on in the system's settings.
     */
    public static void enableAccessibilityService() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(new ResolveInfo());
        info.getResolveInfo().serviceInfo = new ServiceInfo();
        info.getResolveInfo().serviceInfo.packageName = BaseApplication.getContext().getPackageName();
        shadowOf(AndroidServices.getAccessibilityManager()).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /**
     * Lets go of what the app keeps between tests run in one JVM: the database helper that it took
     * at its start, so the next test's app opens its own database, and FileProvider's roots, which
     * name this test's files folder.
     */
    @SuppressWarnings("unchecked")
    public static void reset() {
        DataProviderBase.runSecondPhase();
        ((Map<String, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
