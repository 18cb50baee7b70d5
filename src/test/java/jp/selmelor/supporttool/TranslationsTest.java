package jp.selmelor.supporttool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.selmelor.activity.LocalizationsActivity;
import jp.selmelor.activity.TranslationsActivity;
import jp.selmelor.archive.ZipUtils;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.localization.Localization;
import jp.selmelor.localization.LocalizationEntry;
import jp.selmelor.supporttool.activity.MainActivity;
import jp.selmelor.supporttool.activity.SettingsActivity;
import jp.selmelor.util.LocalizationPrefs;
import jp.selmelor.util.PreferenceUtils;

import static jp.selmelor.supporttool.TestData.dialog;
import static jp.selmelor.supporttool.TestData.idle;
import static jp.selmelor.supporttool.TestData.idleUntil;
import static jp.selmelor.supporttool.TestData.START;
import static jp.selmelor.supporttool.TestData.STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {

    private static final String APP = "jp.selmelor.supporttool";
    private static final String JA = "localization_" + APP + "_ja_JP";

    @After
    public void tearDown() {
        TestData.reset();
    }

    /** Stores a translation as the app keeps it: a shared_prefs file with its package and locale. */
    private static SharedPreferences translation(String pkg, String lang, String country, String... texts) {
        SharedPreferences.Editor edit = PreferenceUtils.getSharedPrefs("localization_" + pkg + "_" + lang + "_" + country).edit().clear()
                .putString("localization_package", pkg).putString("localization_language", lang).putString("localization_country", country);
        for (int i = 0; i < texts.length; i += 2)
            edit.putString(texts[i], texts[i + 1]);
        edit.commit();
        return PreferenceUtils.getSharedPrefs("localization_" + pkg + "_" + lang + "_" + country);
    }

    private static File prefsFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs/" + name + ".xml");
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static ListView laidOut(ListView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        return list;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    /** Taps the row of a dialog's or screen's list that shows the text. */
    private static void tap(ListView list, String text) {
        int position = items(laidOut(list, 1280)).indexOf(text);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        idle();
    }

    private static LocalizationsActivity translations() {
        return Robolectric.buildActivity(LocalizationsActivity.class).setup().visible().get();
    }

    private static void menu(Activity activity, int item, int method) {
        shadowOf(activity).clickMenuItem(item);
        if (item == R.id.menu_export)
            press(AlertDialog.BUTTON_POSITIVE);
        shadowOf(dialog()).clickOnItem(method);
        idle();
    }

    private static void longPress(LocalizationsActivity activity, String row, int item) {
        ListView list = laidOut(activity.getListView(), 1280);
        int position = items(list).indexOf(row);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** Answers the "other app" import method with the zip, as a file manager would. */
    private static void importFromOtherApp(LocalizationsActivity activity, File zip) {
        menu(activity, R.id.menu_import, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent content = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals(R.id.request_action_get_content, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        idle();
    }

    private static File zip(String name, String... prefsNames) {
        List<File> files = new ArrayList<>();
        for (String prefsName : prefsNames)
            files.add(prefsFile(prefsName));
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ZipUtils.zipFiles(files, zip, APP);
        return zip;
    }

    private static void assertOpened(Activity activity, String language, String country) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslationsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(language, started.getStringExtra("jp.selmelor.intent.extra.locale.LANGUAGE"));
        assertEquals(country, started.getStringExtra("jp.selmelor.intent.extra.locale.COUNTRY"));
    }

    @Test
    public void managementRowListsThisAppsTranslationsAndATapOpensOne() throws Exception {
        translation(APP, "ja", "JP");
        translation("jp.selmelor.other", "de", "DE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "jp.selmelor.fragment.ManagementPreferenceFragment");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        tap((ListView) settings.currentFragment.getView().findViewById(android.R.id.list), "Translations Make or edit a translation of this app.");

        Intent started = shadowOf(settings).getNextStartedActivity();
        LocalizationsActivity activity = Robolectric.buildActivity(LocalizationsActivity.class, started).setup().visible().get();
        assertEquals("Translations", activity.getTitle().toString());
        // Another app's translation file is not one of this app's.
        assertEquals(Collections.singletonList("Japanese (Japan)"), items(activity.getListView()));
        tap(activity.getListView(), "Japanese (Japan)");
        assertOpened(activity, "ja", "JP");
    }

    @Test
    public void newOffersSearchableLocalesWithACountryLessThosePresentAndOpensThePickedOne() throws Exception {
        translation(APP, "ja", "JP");
        LocalizationsActivity activity = translations();
        shadowOf(activity).clickMenuItem(R.id.menu_new);
        idleUntil(() -> !(dialog() instanceof ProgressDialog));
        AlertDialog picker = dialog();
        ListView list = picker.getListView();
        int all = list.getAdapter().getCount();
        for (int i = 0; i < all; i++) {
            Locale locale = ((Localization) list.getAdapter().getItem(i)).locale;
            assertFalse(locale.getCountry().isEmpty());
            assertFalse(locale.equals(new Locale("ja", "JP")));
        }
        // The search button shows the field; its text narrows the list, and closing it clears it.
        View bar = shadowOf(picker).getCustomTitleView();
        EditText search = (EditText) bar.findViewById(android.R.id.edit);
        bar.findViewById(android.R.id.icon).performClick();
        search.setText("FRENCH (fr");
        idle();
        assertTrue(items(list).contains("French (France)"));
        for (String item : items(list))
            assertTrue(item, item.startsWith("French (Fr"));
        bar.findViewById(android.R.id.icon).performClick();
        idle();
        assertEquals(View.INVISIBLE, search.getVisibility());
        assertEquals(all, list.getAdapter().getCount());

        bar.findViewById(android.R.id.icon).performClick();
        search.setText("French (France)");
        idle();
        tap(list, "French (France)");
        SharedPreferences created = PreferenceUtils.getSharedPrefs("localization_" + APP + "_fr_FR");
        assertEquals(APP, created.getString("localization_package", null));
        assertEquals("fr", created.getString("localization_language", null));
        assertEquals("FR", created.getString("localization_country", null));
        assertTrue(items(activity.getListView()).contains("French (France)"));
        assertOpened(activity, "fr", "FR");
    }

    @Test
    public void translationsScreenListsTheTextsToTranslateAndSavesAnEdit() throws Exception {
        translation(APP, "ja", "JP", "target", "Ziel");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslationsActivity.class)
                .putExtra("jp.selmelor.intent.extra.locale.LANGUAGE", "ja").putExtra("jp.selmelor.intent.extra.locale.COUNTRY", "JP");
        TranslationsActivity activity = Robolectric.buildActivity(TranslationsActivity.class, intent).setup().visible().get();
        assertEquals("Japanese (Japan)", activity.getTitle().toString());
        ListView list = laidOut((ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), 100000);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            keys.add(((LocalizationEntry) list.getAdapter().getItem(i)).key);
        assertTrue(keys.containsAll(Arrays.asList("target", "settings", "pref_header_management", "toast_imported")));
        // Keys, package names and font names are no text to translate.
        for (String key : keys)
            assertFalse(key, key.startsWith("key_") || key.startsWith("package_") || key.startsWith("abc_font_family_"));

        View row = list.getChildAt(keys.indexOf("target"));
        assertEquals("Supported apps", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Ziel", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        int settings = keys.indexOf("settings");
        list.performItemClick(list.getChildAt(settings), settings, 0);
        EditText edit = (EditText) dialog().findViewById(android.R.id.edit);
        assertEquals("Settings", edit.getHint().toString());
        assertEquals("", edit.getText().toString());
        edit.setText("Einstellungen");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Einstellungen", PreferenceUtils.getSharedPrefs(JA).getString("settings", null));
        laidOut(list, 100000);
        assertEquals("Einstellungen", ((TextView) list.getChildAt(settings).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void enabledTranslationGivesTheAppsTextsUntilDisabled() throws Exception {
        TestData.installApp("com.example.startable", false, START, STOP);
        TestData.createDatabase();
        translation(APP, "ja", "JP", "target", "Ziel", "pref_header_management", "Verwaltung",
                "pref_management_translation_title", "Übersetzungen", "translation", "Übersetzung", "disable", "Ausschalten",
                "toast_unopened_app", "Geht nicht");
        LocalizationsActivity activity = translations();
        longPress(activity, "Japanese (Japan)", 0);
        assertTrue(PreferenceUtils.getBooleanPref(R.string.key_localization_enable));
        assertEquals(JA, PreferenceUtils.getStringPref(R.string.key_localization_name, null));
        assertEquals("jp.selmelor.intent.action.LOCALIZATION_CHANGED", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        // The main screen's localized button, and a toast.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertEquals("Ziel", ((TextView) main.findViewById(R.id.button_supports)).getText().toString());
        ListView targets = laidOut((ListView) main.findViewById(R.id.listView), 1280);
        targets.performItemClick(targets.getChildAt(1), 1, 0);
        assertEquals("Geht nicht", ShadowToast.getTextOfLatestToast());
        // The settings' headers and a localized preference.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        assertEquals("Verwaltung", ((PreferenceActivity.Header) settings.getListView().getAdapter().getItem(2)).getTitle(settings.getResources()).toString());
        Intent management = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "jp.selmelor.fragment.ManagementPreferenceFragment");
        settings = Robolectric.buildActivity(SettingsActivity.class, management).setup().visible().get();
        assertEquals("Übersetzungen", settings.currentFragment.findPreference("management_translation").getTitle().toString());

        // A dialog: the long press offers to stop using the translation.
        activity = translations();
        assertEquals("Übersetzungen", activity.getTitle().toString());
        longPress(activity, "Japanese (Japan)", 0);
        assertEquals("Übersetzung", shadowOf(dialog()).getTitle().toString());
        assertEquals("Ausschalten", dialog().getListView().getAdapter().getItem(0).toString());
        assertFalse(PreferenceUtils.getBooleanPref(R.string.key_localization_enable));
        assertFalse(BaseApplication.isPreferencesReady());
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertEquals("Supported apps", ((TextView) main.findViewById(R.id.button_supports)).getText().toString());
    }

    @Test
    public void exportZipsTheChosenTranslationsIntoAFolderOrAShare() throws Exception {
        translation(APP, "ja", "JP", "target", "Ziel");
        translation(APP, "fr", "FR", "target", "Cible");
        LocalizationsActivity activity = translations();
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        tap(dialog().getListView(), "French (France)");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Save to storage", "Share with another app"), items(dialog().getListView()));
        shadowOf(dialog()).clickOnItem(0);
        // Storage asks for the permission first; once granted, the folder chooser saves there.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(R.id.request_write_external_storage_permission, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        press(AlertDialog.BUTTON_POSITIVE);
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, saved.length);
        assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        try (ZipFile zip = new ZipFile(saved[0])) {
            assertEquals(APP, zip.getComment());
            assertEquals(1, zip.size());
            assertTrue(zip.getEntry(JA + ".xml") != null);
        }

        menu(activity, R.id.menu_export, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://" + APP + "/files/"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(activity.getFilesDir(), stream.getLastPathSegment()))) {
            for (ZipEntry entry : Collections.list(zip.entries()))
                entries.add(entry.getName());
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("localization_" + APP + "_fr_FR.xml", JA + ".xml"), entries);
    }

    @Test
    public void exportedDeletedAndImportedTranslationReturnsAndAForeignOneIsMarked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        translation(APP, "ja", "JP", "target", "Ziel", "settings", "Einstellungen");
        LocalizationsActivity activity = translations();
        menu(activity, R.id.menu_export, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        longPress(activity, "Japanese (Japan)", 1);
        assertEquals("Delete Japanese (Japan)?", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefsFile(JA).exists());

        activity = translations();
        assertEquals(0, activity.getListAdapter().getCount());
        menu(activity, R.id.menu_import, 0);
        ListView files = dialog().getListView();
        tap(files, items(files).get(0));
        assertEquals(Collections.singletonList("Japanese (Japan)"), items(dialog().getListView()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Imported.", ShadowToast.getTextOfLatestToast());
        SharedPreferences back = PreferenceUtils.getSharedPrefs(JA);
        assertEquals("Ziel", back.getString("target", null));
        assertEquals("Einstellungen", back.getString("settings", null));
        assertEquals(Collections.singletonList("Japanese (Japan)"), items(translations().getListView()));

        // Another app's translation is marked, the mark explains itself, and it comes in as this app's.
        translation("jp.selmelor.other", "de", "DE", "target", "Ziel");
        File foreign = zip("foreign.zip", "localization_jp.selmelor.other_de_DE");
        prefsFile("localization_jp.selmelor.other_de_DE").delete();
        importFromOtherApp(activity, foreign);
        AlertDialog imported = dialog();
        assertEquals(Collections.singletonList("\u26A0German (Germany)"), items(imported.getListView()));
        shadowOf(imported).getCustomTitleView().performClick();
        assertEquals("Some of these translations were made for another app, so their texts may not fit this app.", shadowOf(dialog()).getMessage().toString());
        imported.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        SharedPreferences german = PreferenceUtils.getSharedPrefs("localization_" + APP + "_de_DE");
        assertEquals(APP, german.getString("localization_package", null));
        assertEquals("Ziel", german.getString("target", null));

        // A zip without a translation brings nothing and leaves no temporary file.
        importFromOtherApp(activity, zip("none.zip", APP + "_preferences"));
        assertEquals("Nothing was imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefsFile("x").getParentFile().listFiles((dir, name) -> name.startsWith("temp_")).length);
    }

    @Test
    public void importOfAPresentTranslationMergesOnlyEmptyTextsOrReplaces() throws Exception {
        SharedPreferences local = translation(APP, "ja", "JP", "target", "Importiert", "settings", "Einstellungen");
        File zip = zip("ja.zip", JA);
        translation(APP, "ja", "JP", "target", "Lokal");
        LocalizationsActivity activity = translations();
        importFromOtherApp(activity, zip);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("These translations already exist:\n・Japanese (Japan)\n\nReplace them, or merge to fill in only the empty texts?",
                shadowOf(dialog()).getMessage().toString());
        assertEquals("Merge", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        idleUntil(() -> "Imported.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Lokal", local.getString("target", null));
        assertEquals("Einstellungen", local.getString("settings", null));
        assertFalse(prefsFile("temp_" + JA).exists());

        importFromOtherApp(activity, zip);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Replace", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Importiert", PreferenceUtils.getSharedPrefs(JA).getString("target", null));
        // A translation that already lies at its locale's file keeps that file when renamed there.
        assertTrue(new Localization(new Locale("ja", "JP")).renameToLocaleFile());
        assertTrue(prefsFile(JA).exists());
    }

    @Test
    public void androidBackupIsOfferedOnlyWhenFlagsAreStoredAndStoresTheChoice() throws Exception {
        translation(APP, "ja", "JP");
        LocalizationsActivity activity = translations();
        shadowOf(activity).clickMenuItem(R.id.menu_import);
        assertEquals(Arrays.asList("A file in storage", "A file from another app"), items(dialog().getListView()));

        LocalizationPrefs.setLocalizationFlag(activity, JA, true);
        LocalizationPrefs.setLocalizationFlag(activity, "localization_" + APP + "_fr_FR", true);
        menu(activity, R.id.menu_import, 2);
        List<String> offered = items(dialog().getListView());
        Collections.sort(offered);
        assertEquals(Arrays.asList("French (France)", "Japanese (Japan)"), offered);
        tap(dialog().getListView(), "French (France)");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(false, LocalizationPrefs.getLocalizationFlags(activity).get("localization_" + APP + "_fr_FR"));
        assertEquals(true, LocalizationPrefs.getLocalizationFlags(activity).get(JA));
        // Of the chosen ones, those present here are listed for confirmation.
        assertEquals("These translations will be restored:\n・Japanese (Japan)", shadowOf(dialog()).getMessage().toString());
    }
}
