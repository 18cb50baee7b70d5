package jp.selmelor.supporttool;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.supporttool.activity.MainActivity;
import jp.selmelor.supporttool.activity.SettingsActivity;
import jp.selmelor.supporttool.data.dao.ItemRepository;
import jp.selmelor.supporttool.model.Backup;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.receiver.PackageReceiver;
import jp.selmelor.supporttool.widget.FixedCheckBox;

import static jp.selmelor.supporttool.TestData.PAUSE;
import static jp.selmelor.supporttool.TestData.RESUME;
import static jp.selmelor.supporttool.TestData.START;
import static jp.selmelor.supporttool.TestData.STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestData.installApp("com.example.pausable", true, PAUSE, RESUME);
        TestData.installApp("com.example.startable", false, START, STOP);
        TestData.installApp("com.example.other", true);
    }

    @After
    public void tearDown() {
        TestData.reset();
    }

    private void startMainScreen() throws Exception {
        if (!BaseApplication.getContext().getDatabasePath("jp.selmelor.supporttool.db").exists())
            TestData.createDatabase();
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        list = (ListView) controller.get().findViewById(R.id.listView);
        TestData.layOut(list);
    }


    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((Target) list.getAdapter().getItem(i)).packageName);
        return rows;
    }

    private View row(int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private Target stored(String packageName) {
        return DatabaseQueries.selectEq(Target.class, "target_package_name", packageName).get(0);
    }

    @Test
    public void listShowsTheCollectiveRowThenTheAppsThatAnswerTheActions() throws Exception {
        startMainScreen();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((Target) list.getAdapter().getItem(0)).isCollective());
        assertTrue(rows().contains("com.example.pausable"));
        assertTrue(rows().contains("com.example.startable"));
        assertEquals("All apps", ((TextView) row(0).findViewById(R.id.text_label)).getText().toString());
        int pausable = rows().indexOf("com.example.pausable");
        assertEquals("Label of com.example.pausable", ((TextView) row(pausable).findViewById(R.id.text_label)).getText().toString());
        // The start/stop-only app is listed but its boxes can't be used.
        assertFalse(row(rows().indexOf("com.example.startable")).findViewById(R.id.check_keyboard).isEnabled());
        assertTrue(row(pausable).findViewById(R.id.check_keyboard).isEnabled());
    }

    @Test
    public void rowBoxesSaveAndUpdateTheCollectiveRow() throws Exception {
        startMainScreen();
        int pausable = rows().indexOf("com.example.pausable");
        row(pausable).findViewById(R.id.check_pinning).performClick();
        row(pausable).findViewById(R.id.check_system).performClick();
        assertTrue(stored("com.example.pausable").isPinning);
        assertTrue(stored("com.example.pausable").isSystem);

        row(0).findViewById(R.id.check_keyboard).performClick();
        assertTrue(stored("").isKeyboard);
        TestData.layOut(list);
        // Unchecking one row unchecks the collective row, in the list and in the database.
        row(pausable).findViewById(R.id.check_keyboard).performClick();
        assertFalse(stored("com.example.pausable").isKeyboard);
        assertFalse(((Target) list.getAdapter().getItem(0)).isKeyboard);
        assertFalse(stored("").isKeyboard);
    }

    @Test
    public void collectiveBoxSetsEveryRowAndTheStoredFlags() throws Exception {
        startMainScreen();
        row(0).findViewById(R.id.check_system).performClick();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertTrue(((Target) list.getAdapter().getItem(i)).isSystem);
        assertTrue(stored("com.example.pausable").isSystem);
        // The start/stop-only app is kept as a backup, which gets the flag as well.
        assertTrue(DatabaseQueries.selectEq(Backup.class, "target_package_name", "com.example.startable").get(0).isSystem);
        TestData.layOut(list);
        assertTrue(((CheckBox) row(rows().indexOf("com.example.pausable")).findViewById(R.id.check_system)).isChecked());
    }

    @Test
    public void objectAndSensorBoxesShowTheStoredState() throws Exception {
        Target target = TestData.target("com.example.pausable");
        target.lightMin = 10;
        target.lightMax = 40;
        TestData.createDatabase(target);
        startMainScreen();
        View row = row(rows().indexOf("com.example.pausable"));
        assertTrue(((FixedCheckBox) row.findViewById(R.id.check_sensor)).isChecked());
        assertFalse(((FixedCheckBox) row.findViewById(R.id.check_object)).isChecked());
    }

    @Test
    public void tapOpensTheAppOrTellsWhy() throws Exception {
        startMainScreen();
        list.performItemClick(row(rows().indexOf("com.example.pausable")), rows().indexOf("com.example.pausable"), 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.pausable", started.getComponent().getPackageName());

        list.performItemClick(row(rows().indexOf("com.example.startable")), rows().indexOf("com.example.startable"), 0);
        assertEquals("Could not open this app.", ShadowToast.getTextOfLatestToast());

        list.performItemClick(row(0), 0, 0);
        AlertDialog dialog = TestData.dialog();
        assertEquals("Settings in this row apply to every app in the list.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void longPressOpensTheDetailsOfThatAppOrOfThisOne() throws Exception {
        startMainScreen();
        int pausable = rows().indexOf("com.example.pausable");
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(pausable), pausable, 0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:com.example.pausable"), started.getData());

        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        assertEquals(Uri.parse("package:jp.selmelor.supporttool"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void featureButtonsShowTheirHelpAndTheMenuOpensSettings() throws Exception {
        startMainScreen();
        controller.get().findViewById(R.id.button_pinning).performClick();
        AlertDialog dialog = TestData.dialog();
        assertEquals("Screen pinning", shadowOf(dialog).getTitle().toString());
        assertEquals("Pauses the app's service while screen pinning is on.", shadowOf(dialog).getMessage().toString());

        shadowOf(controller.get()).clickMenuItem(R.string.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packageChangesRefreshTheDatabaseAndTheOpenList() throws Exception {
        startMainScreen();
        TestData.installApp("com.example.added", false, PAUSE, RESUME);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added"));
        new PackageReceiver().onReceive(BaseApplication.getContext(), added);
        assertEquals(1, DatabaseQueries.selectEq(Target.class, "target_package_name", "com.example.added").size());

        BaseApplication.getContext().sendBroadcast(added);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(rows().contains("com.example.added"));
    }

    @Test
    public void loadTargetsMergesNewBackedUpAndGoneApps() throws Exception {
        Backup returning = new Backup();
        returning.packageName = "com.example.returning";
        returning.isPinning = true;
        TestData.createDatabase(TestData.target("com.example.gone"), returning);
        TestData.installApp("com.example.returning", false, PAUSE, RESUME);

        List<Target> targets = ItemRepository.loadTargets();
        List<String> names = new ArrayList<>();
        for (Target t : targets) names.add(t.packageName);
        // A new app is stored with the collector's flags; a backed-up app returns with its own.
        assertTrue(names.contains("com.example.pausable"));
        assertFalse(stored("com.example.pausable").isPinning);
        assertTrue(names.contains("com.example.returning"));
        assertTrue(stored("com.example.returning").isPinning);
        assertTrue(DatabaseQueries.selectEq(Backup.class, "target_package_name", "com.example.returning").isEmpty());
        // An app that no longer answers leaves the list and is kept only as a backup.
        assertFalse(names.contains("com.example.gone"));
        assertTrue(DatabaseQueries.selectEq(Target.class, "target_package_name", "com.example.gone").isEmpty());
        assertEquals(1, DatabaseQueries.selectEq(Backup.class, "target_package_name", "com.example.gone").size());
    }
}
