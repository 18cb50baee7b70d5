package jp.selmelor.supporttool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.selmelor.archive.ZipUtils;
import jp.selmelor.backup.BackupAgent;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.db.DatabaseManager;
import jp.selmelor.fragment.ManagementPreferenceFragment;
import jp.selmelor.supporttool.activity.MainActivity;
import jp.selmelor.supporttool.activity.SettingsActivity;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.util.BackupTimestamps;
import jp.selmelor.util.LocalizationPrefs;
import jp.selmelor.util.PreferenceUtils;

import static jp.selmelor.supporttool.TestData.dialog;
import static jp.selmelor.supporttool.TestData.idle;
import static jp.selmelor.supporttool.TestData.idleUntil;
import static jp.selmelor.supporttool.TestData.press;
import static jp.selmelor.supporttool.TestData.PAUSE;
import static jp.selmelor.supporttool.TestData.RESUME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagementTest {

    private static final String PKG = "jp.selmelor.supporttool";
    private static final String FRENCH = "localization_" + PKG + "_fr_FR";
    private static final int BACKUP = 0, RESTORE = 1, RESET = 2, SYNC = 3;
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() {
        TestData.reset();
    }

    private SettingsActivity open() {
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ManagementPreferenceFragment.class.getName());
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        return controller.get();
    }

    private Preference pref(int index) {
        return controller.get().currentFragment.getPreferenceScreen().getPreference(index);
    }

    private void click(int index) {
        PreferenceScreen screen = controller.get().currentFragment.getPreferenceScreen();
        screen.getPreference(index).performClick(screen);
        idle();
    }

    private static void choose(int item) {
        dialog().getListView().performItemClick(null, item, 0);
        idle();
    }

    /** Taps the file of that name in the file chooser. */
    private static void chooseFile(String name) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("NAME")))
                choose(i);
    }

    private static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private File prefsFile() {
        return new File(app.getApplicationInfo().dataDir, "shared_prefs/" + PKG + "_preferences.xml");
    }

    private void setTimestamp(long time) {
        app.getSharedPreferences(PKG + "_timestamps", Context.MODE_PRIVATE).edit().putLong("backup", time).commit();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backupToStorageAsksForThePermissionThenWritesTheZipInTheChosenFolder() throws Exception {
        TestData.createDatabase();
        PreferenceUtils.getLocalizationPrefs(Locale.FRANCE).edit().putString("language", "fr").commit();
        new File(storage(), "Existing").mkdir();
        SettingsActivity activity = open();
        click(BACKUP);
        assertEquals("Back up to", shadowOf(dialog()).getTitle().toString());
        choose(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();

        AlertDialog chooser = dialog();
        TextView path = (TextView) chooser.findViewById(android.R.id.text2);
        View bar = (View) path.getParent().getParent();
        assertEquals(storage().getPath(), path.getText().toString());
        bar.findViewById(android.R.id.button1).performClick();
        assertEquals(storage().getParent(), path.getText().toString());
        press(chooser, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(storage().getPath(), path.getText().toString());

        // A new folder needs a name that no folder there has, whatever its case.
        bar.findViewById(android.R.id.button2).performClick();
        AlertDialog folder = dialog();
        EditText name = (EditText) folder.findViewById(android.R.id.edit);
        name.setText("existing");
        assertFalse(folder.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("");
        assertFalse(folder.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Backups");
        assertTrue(folder.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(folder, DialogInterface.BUTTON_POSITIVE);
        File backups = new File(storage(), "Backups");
        assertEquals(backups.getPath(), path.getText().toString());
        press(chooser, DialogInterface.BUTTON_POSITIVE);

        File zip = backups.listFiles()[0];
        assertTrue(zip.getName().matches("backup_supporttool_" + Build.MODEL + "_\\d{4}(-\\d\\d){5}\\.zip"));
        assertEquals("Saved to " + zip.getPath(), toast());
        ZipFile zipFile = new ZipFile(zip);
        assertEquals(PKG, zipFile.getComment());
        List<String> names = new ArrayList<>();
        for (ZipEntry entry : Collections.list(zipFile.entries()))
            names.add(entry.getName());
        assertEquals(new HashSet<>(Arrays.asList(PKG + "_preferences.xml", PKG + ".db", FRENCH + ".xml")), new HashSet<>(names));
    }

    @Test
    public void backupToShareIsOfferedThroughTheFileProvider() throws Exception {
        TestData.createDatabase();
        SettingsActivity activity = open();
        click(BACKUP);
        choose(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PKG, uri.getAuthority());
        File zip = new File(activity.getFilesDir(), uri.getLastPathSegment());
        assertEquals(PKG, new ZipFile(zip).getComment());
    }

    @Test
    public void restoreFromStorageBringsTheSettingBackAndReloads() throws Exception {
        TestData.createDatabase();
        PreferenceUtils.putBooleanPref(R.string.key_notification_keyboard, true);
        grantStorage();
        SettingsActivity activity = open();
        click(BACKUP);
        choose(0);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        String zipName = storage().list()[0];
        PreferenceUtils.putBooleanPref(R.string.key_notification_keyboard, false);
        Object helper = DatabaseManager.getHelper();

        click(RESTORE);
        assertEquals(2, dialog().getListView().getCount());
        choose(0);
        chooseFile(zipName);
        assertEquals("Restore", shadowOf(dialog()).getTitle().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Restore done.", toast());
        assertTrue(PreferenceUtils.getBooleanPref(R.string.key_notification_keyboard));
        assertNotSame(helper, DatabaseManager.getHelper());
        assertNotSame(activity, controller.get());
        List<String> actions = new ArrayList<>();
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            actions.add(service.getAction());
        assertTrue(actions.contains("jp.selmelor.intent.action.SERVICE_REFRESH"));
        assertTrue(actions.contains("jp.selmelor.intent.action.SWITCH_STATE_CHANGED"));
    }

    @Test
    public void restoredDatabaseGivesTheMainScreenTheTargetsOfTheZip() throws Exception {
        TestData.installApp("com.example.one", false, PAUSE, RESUME);
        TestData.installApp("com.example.two", false, PAUSE, RESUME);
        Target one = TestData.target("com.example.one");
        one.isPinning = true;
        File db = TestData.createDatabase(one, TestData.target("com.example.two"));
        ZipUtils.zipFiles(Collections.singletonList(db), new File(storage(), "targets.zip"), PKG);
        // The app starts without a database of its own, as a new install does.
        assertTrue(db.delete());
        grantStorage();
        open();
        click(RESTORE);
        choose(0);
        chooseFile("targets.zip");
        ((CheckBox) dialog().findViewById(android.R.id.icon1)).setChecked(false);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Restore done.", toast());

        ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((Target) list.getAdapter().getItem(i)).packageName);
        assertEquals(3, rows.size());
        assertTrue(rows.contains("com.example.two"));
        assertTrue(((Target) list.getAdapter().getItem(rows.indexOf("com.example.one"))).isPinning);
    }

    @Test
    public void backupWithADamagedDatabaseEntryIsReportedAsNotRestored() throws Exception {
        PreferenceUtils.putBooleanPref(R.string.key_notification_keyboard, true);
        File zip = new File(storage(), "damaged.zip");
        ZipUtils.zipFiles(Arrays.asList(prefsFile(), TestData.createDatabase()), zip, PKG);
        // The start of the database entry's data is zeroed, as on a damaged card.
        byte[] bytes = Files.readAllBytes(zip.toPath());
        int data = new String(bytes, StandardCharsets.ISO_8859_1).indexOf(PKG + ".db") + (PKG + ".db").length();
        Arrays.fill(bytes, data, data + 16, (byte) 0);
        Files.write(zip.toPath(), bytes);
        grantStorage();
        open();
        click(RESTORE);
        choose(0);
        chooseFile("damaged.zip");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not restore.", toast());
    }

    @Test
    public void zipOfAnotherPackageIsRefusedFromStorageAndFromAnotherApp() throws Exception {
        File zip = new File(storage(), "foreign.zip");
        ZipUtils.zipFiles(Collections.singletonList(prefsFile()), zip, "com.example.other");
        grantStorage();
        SettingsActivity activity = open();
        click(RESTORE);
        choose(0);
        AlertDialog chooser = dialog();
        chooseFile("foreign.zip");
        assertEquals("This file is not a backup of this app.", toast());
        assertSame(chooser, dialog());

        ShadowToast.reset();
        click(RESTORE);
        choose(1);
        Uri uri = Uri.parse("content://com.example.files/foreign.zip");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(zip));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        idleUntil(() -> toast() != null);
        assertEquals("This file is not a backup of this app.", toast());
    }

    @Test
    public void restoreFromAnotherAppComesBackThroughTheActivityResult() throws Exception {
        PreferenceUtils.putBooleanPref(R.string.key_notification_keyboard, true);
        File zip = new File(app.getCacheDir(), "shared.zip");
        ZipUtils.zipFiles(Collections.singletonList(prefsFile()), zip, PKG);
        PreferenceUtils.putBooleanPref(R.string.key_notification_keyboard, false);
        SettingsActivity activity = open();
        click(RESTORE);
        choose(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(R.id.request_choose_restore_file, started.requestCode);
        Intent getContent = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("application/zip", getContent.getType());

        Uri uri = Uri.parse("content://com.example.files/shared.zip");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(zip));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idleUntil(() -> "Restore".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Restore done.", toast());
        assertTrue(PreferenceUtils.getBooleanPref(R.string.key_notification_keyboard));
    }

    @Test
    public void restoreFromAndroidBackupIsOfferedOnceBackedUpAndTimesOut() throws Exception {
        setTimestamp(System.currentTimeMillis());
        open();
        click(RESTORE);
        ListView methods = dialog().getListView();
        assertEquals(3, methods.getCount());
        assertEquals("Android backup", methods.getItemAtPosition(2).toString());
        choose(2);
        assertTrue(((TextView) dialog().findViewById(android.R.id.text1)).getText().toString().startsWith("Backed up on "));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Left unchecked, the translations are named in a marker for the backup agent.
        File marker = new File(app.getFilesDir(), "localization");
        assertTrue(marker.exists());
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Restoring. Please wait…", shadowOf(wait).getMessage().toString());
        assertTrue(wait.isShowing());
        // Android no longer lets an app ask for its restore, so the wait ends by the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(wait.isShowing());
        assertEquals("Could not restore from Android backup.", toast());
        assertFalse(marker.exists());
    }

    @Test
    public void resetClearsTheCheckedSettingsAndDatabase() throws Exception {
        File db = TestData.createDatabase();
        PreferenceUtils.putBooleanPref(R.string.key_notification_keyboard, true);
        open();
        click(RESET);
        AlertDialog dialog = dialog();
        CheckBox prefs = (CheckBox) dialog.findViewById(android.R.id.icon1);
        CheckBox database = (CheckBox) dialog.findViewById(android.R.id.icon2);
        prefs.setChecked(false);
        database.setChecked(false);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        prefs.setChecked(true);
        database.setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reset done.", toast());
        assertFalse(PreferenceUtils.getBooleanPref(R.string.key_notification_keyboard));
        assertFalse(db.exists());
    }

    @Test
    public void resetWithATranslationInUseTakesTheAppBackToItsOwnTexts() throws Exception {
        PreferenceUtils.putBooleanPref(R.string.key_localization_enable, true);
        PreferenceUtils.setActiveLocale(Locale.GERMANY);
        PreferenceUtils.getLocalizationPrefs(Locale.GERMANY).edit()
                .putString(app.getString(R.string.key_localization_package), app.getPackageName()).commit();
        BaseApplication.setPreferences(PreferenceUtils.getActiveLocalizationPrefs());
        open();
        click(RESET);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The reload, 100 ms on, finds no translation in use any more, the screen being recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(BaseApplication.isPreferencesReady());
    }

    @Test
    public void syncSummaryShowsTheLastBackupAndClickOpensPrivacySettings() throws Exception {
        open();
        assertEquals("Not backed up yet.", pref(SYNC).getSummary().toString());
        setTimestamp(System.currentTimeMillis());
        controller.pause().resume();
        assertTrue(pref(SYNC).getSummary().toString().startsWith("Last backup: "));
        click(SYNC);
        assertEquals(Settings.ACTION_PRIVACY_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    private BackupAgent createAgent() {
        BackupAgent agent = new BackupAgent();
        ReflectionHelpers.callInstanceMethod(agent, "attach", ReflectionHelpers.ClassParameter.from(Context.class, app));
        agent.onCreate();
        return agent;
    }

    private static Map<String, BackupHelper> helpers(BackupAgent agent) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
    }

    @Test
    public void backupAgentBacksUpPreferencesDatabaseAndTranslationsLeavingOutTheMarked() throws Exception {
        PreferenceUtils.getLocalizationPrefs(Locale.FRANCE).edit().putString("language", "fr").commit();
        PreferenceUtils.getLocalizationPrefs(Locale.GERMANY).edit().putString("language", "de").commit();
        Map<String, BackupHelper> helpers = helpers(createAgent());
        assertEquals(new HashSet<>(Arrays.asList("preference", "database", "localization")), helpers.keySet());
        assertArrayEquals(new String[] {PKG + "_timestamps", PKG + "_localizations", PKG + "_preferences"},
                (String[]) ReflectionHelpers.getField(helpers.get("preference"), "mPrefGroups"));
        assertArrayEquals(new String[] {PKG + ".db"}, (String[]) ReflectionHelpers.getField(helpers.get("database"), "mFiles"));
        assertEquals(app.getDatabasePath(PKG + ".db").getParentFile(), ReflectionHelpers.getField(helpers.get("database"), "mFilesDir"));
        assertEquals(new HashSet<>(Arrays.asList(FRENCH, "localization_" + PKG + "_de_DE")),
                new HashSet<>(Arrays.asList((String[]) ReflectionHelpers.getField(helpers.get("localization"), "mPrefGroups"))));

        // With the markers, only the translations chosen for the restore stay.
        for (String marker : new String[] {"preference", "database", "localization"})
            assertTrue(new File(app.getFilesDir(), marker).createNewFile());
        BackupAgent agent = createAgent();
        assertTrue(helpers(agent).isEmpty());
        // A backup stores its time, which the sync summary shows.
        agent.onBackup(null, null, null);
        assertTrue(BackupTimestamps.getBackupTimestamp(app) > 0);
        LocalizationPrefs.setLocalizationFlag(app, FRENCH, true);
        helpers = helpers(createAgent());
        assertEquals(Collections.singleton("localization"), helpers.keySet());
        assertArrayEquals(new String[] {FRENCH}, (String[]) ReflectionHelpers.getField(helpers.get("localization"), "mPrefGroups"));
    }
}
