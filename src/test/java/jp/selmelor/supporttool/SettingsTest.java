package jp.selmelor.supporttool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.Scanner;

import jp.selmelor.activity.LicenseActivity;
import jp.selmelor.activity.PrivacyActivity;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.fragment.AppearancePreferenceFragment;
import jp.selmelor.fragment.InformationPreferenceFragment;
import jp.selmelor.fragment.ManagementPreferenceFragment;
import jp.selmelor.fragment.PermissionPreferenceFragment;
import jp.selmelor.supporttool.activity.SettingsActivity;
import jp.selmelor.supporttool.fragment.NotificationPreferenceFragment;
import jp.selmelor.theme.AppTheme;
import jp.selmelor.util.PreferenceUtils;

import static jp.selmelor.supporttool.TestData.dialog;
import static jp.selmelor.supporttool.TestData.idle;
import static jp.selmelor.supporttool.TestData.layOut;
import static jp.selmelor.supporttool.TestData.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings headers and the appearance, notification and information screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final String REFRESH = "jp.selmelor.intent.action.SERVICE_REFRESH";

    ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() {
        TestData.reset();
    }

    /**
     * Starts the settings and clicks the header at the given position; the list of its screen.
     */
    ListView open(int header) throws Exception {
        if (!BaseApplication.getContext().getDatabasePath("jp.selmelor.supporttool.db").exists())
            TestData.createDatabase();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup().visible();
        ListView headers = layOut(controller.get().getListView());
        headers.performItemClick(headers.getChildAt(header), header, 0);
        idle();
        return rows();
    }

    ListView rows() {
        return layOut((ListView) controller.get().currentFragment.getView().findViewById(android.R.id.list));
    }

    Preference row(int position) {
        return (Preference) rows().getAdapter().getItem(position);
    }

    void click(int position) {
        ListView list = rows();
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Clicks an information row with no app for its intent (the given toast, nothing started), then
     * with one; what the second click started.
     */
    Intent clickWithoutThenWithApp(int position, String toast, String action, String scheme) throws Exception {
        open(4);
        click(position);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(started());
        ComponentName activity = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(BaseApplication.getContext().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(BaseApplication.getContext().getPackageManager()).addIntentFilterForActivity(activity, filter);
        click(position);
        return started();
    }

    @Test
    public void headersOpenTheirScreensWithTitlesAndSummaries() throws Exception {
        String[] titles = {"Appearance", "Notifications", "Data management", "Permissions", "Information"};
        Class<?>[] fragments = {AppearancePreferenceFragment.class, NotificationPreferenceFragment.class,
                ManagementPreferenceFragment.class, PermissionPreferenceFragment.class, InformationPreferenceFragment.class};
        String[][] firstRows = {{"Theme", null}, {"App in front", "Show the app in front in a notification."},
                {"Back up", "Save your settings to a file."}, {"Accessibility", "Needed to see which app is in front."},
                {"Version", "1.0"}};
        for (int i = 0; i < titles.length; i++) {
            open(i);
            ListView headers = controller.get().getListView();
            assertEquals(5, headers.getAdapter().getCount());
            assertEquals(titles[i], ((PreferenceActivity.Header) headers.getAdapter().getItem(i)).title);
            assertEquals(fragments[i], controller.get().currentFragment.getClass());
            assertEquals(titles[i], controller.get().getTitle().toString());
            assertEquals(firstRows[i][0], row(0).getTitle().toString());
            assertEquals(firstRows[i][1], row(0).getSummary() == null ? null : row(0).getSummary().toString());
        }
    }

    @Test
    public void anActiveTranslationLocalizesHeadersAndRows() throws Exception {
        PreferenceUtils.putBooleanPref(R.string.key_localization_enable, true);
        PreferenceUtils.setActiveLocale(Locale.GERMANY);
        SharedPreferences.Editor translation = PreferenceUtils.getLocalizationPrefs(Locale.GERMANY).edit();
        translation.putString(BaseApplication.getContext().getString(R.string.key_localization_package), BaseApplication.getContext().getPackageName());
        translation.putString("pref_header_notification", "Benachrichtigungen");
        translation.putString("pref_notification_foreground_title", "App im Vordergrund");
        translation.putString("pref_notification_foreground_summary", "Zeigt die App im Vordergrund.");
        translation.putString("pref_category_color", "Farben");
        translation.commit();
        BaseApplication.setPreferences(PreferenceUtils.getActiveLocalizationPrefs());

        open(1);
        assertEquals("Benachrichtigungen", ((PreferenceActivity.Header) controller.get().getListView().getAdapter().getItem(1)).title);
        assertEquals("App im Vordergrund", row(0).getTitle().toString());
        assertEquals("Zeigt die App im Vordergrund.", row(0).getSummary().toString());
        // What the translation lacks stays in the app's language.
        assertEquals("Keyboard", row(1).getTitle().toString());
        open(0);
        assertEquals("Farben", row(1).getTitle().toString());
    }

    static int actionBarColor(Activity activity) {
        View container = activity.findViewById(R.id.action_bar_container);
        return ((ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor();
    }

    @Test
    public void themeListSwitchesLightAndDarkAndTheScreensFollow() throws Exception {
        open(0);
        click(0);
        assertEquals("Theme", shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals("DARK", PreferenceUtils.getStringPref(R.string.key_appearance_theme, null));
        // The settings are made again in the dark theme, with its colours.
        SettingsActivity activity = controller.get();
        TypedValue primary = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF37474F, primary.data);
        assertEquals(0xFF37474F, actionBarColor(activity));
        assertEquals(0xFF263238, activity.getWindow().getStatusBarColor());
        assertEquals("#FF37474F", row(2).getSummary().toString());
        assertEquals(REFRESH, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        click(0);
        shadowOf(dialog()).clickOnItem(0);
        idle();
        assertEquals(AppTheme.ThemeMode.LIGHT, AppTheme.getThemeMode());
        assertEquals(0xFF1565C0, actionBarColor(controller.get()));
    }

    @Test
    public void colourDialogsSaveAndRestoreTheColoursThatTheScreensTake() throws Exception {
        open(0);
        String[] titles = {"Action bar color", "Status bar color", "Navigation bar color", "Background color"};
        for (int k = 0; k < 4; k++) {
            click(2 + k);
            AlertDialog dialog = dialog();
            assertEquals(titles[k], shadowOf(dialog).getTitle().toString());
            assertEquals("Default", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
            assertEquals("Save", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            int[] bars = {R.id.baseSeekBarAlpha, R.id.baseSeekBarRed, R.id.baseSeekBarGreen, R.id.baseSeekBarBlue};
            int[] numbers = {R.id.baseTextViewAlpha, R.id.baseTextViewRed, R.id.baseTextViewGreen, R.id.baseTextViewBlue};
            int[] values = {255, 255, 16 * k, 0};
            for (int b = 0; b < 4; b++) {
                ((SeekBar) dialog.findViewById(bars[b])).setProgress(values[b]);
                assertEquals(String.valueOf(values[b]), ((TextView) dialog.findViewById(numbers[b])).getText().toString());
            }
            int colour = Color.argb(255, 255, 16 * k, 0);
            assertEquals(colour, ((ColorDrawable) dialog.findViewById(android.R.id.background).getBackground()).getColor());
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(String.format("#%08X", colour), row(2 + k).getSummary().toString());
        }
        assertEquals(0xFFFF0000, (int) AppTheme.getActionBarColor());
        assertEquals(0xFFFF1000, (int) AppTheme.getStatusBarColor());
        assertEquals(0xFFFF2000, (int) AppTheme.getNavigationBarColor());
        assertEquals(0xFFFF3000, (int) AppTheme.getBackgroundColor());
        // The settings, made again, and the other screens take the stored colours.
        SettingsActivity activity = controller.get();
        assertEquals(0xFFFF0000, actionBarColor(activity));
        assertEquals(0xFFFF1000, activity.getWindow().getStatusBarColor());
        assertEquals(0xFFFF2000, activity.getWindow().getNavigationBarColor());
        assertEquals(0xFFFF3000, ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
        Activity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals(0xFFFF1000, license.getWindow().getStatusBarColor());

        click(2);
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("#FF1565C0", row(2).getSummary().toString());
        assertEquals(0xFF1565C0, (int) AppTheme.getActionBarColor());
        assertEquals(0xFF1565C0, actionBarColor(controller.get()));
    }

    @Test
    public void notificationSwitchesStoreTheirValuesBackUpAndRefreshTheService() throws Exception {
        open(1);
        int[] keys = {R.string.key_notification_foreground, R.string.key_notification_keyboard, R.string.key_notification_pinning,
                R.string.key_notification_system, R.string.key_notification_object, R.string.key_notification_sensor};
        for (int i = 0; i < keys.length; i++) {
            assertFalse(PreferenceUtils.getBooleanPref(keys[i]));
            click(i);
            assertTrue(PreferenceUtils.getBooleanPref(keys[i]));
            assertEquals(i + 1, shadowOf(new BackupManager(controller.get())).getDataChangedCount());
            Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(REFRESH, refresh.getAction());
            assertEquals("jp.selmelor.supporttool.service.ExtendedAccessibilityService", refresh.getComponent().getClassName());
        }
        click(2);
        assertFalse(PreferenceUtils.getBooleanPref(R.string.key_notification_pinning));
        open(1);
        assertTrue(((android.preference.TwoStatePreference) row(0)).isChecked());
        assertFalse(((android.preference.TwoStatePreference) row(2)).isChecked());
    }

    @Test
    public void versionShowsItsNameAndItsClickTheBuildDate() throws Exception {
        open(4);
        assertEquals("1.0", row(0).getSummary().toString());
        click(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Built on "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2018"));
    }

    @Test
    public void feedbackOpensAMailChooserWithTheDeviceTextOrTellsThereIsNoMailer() throws Exception {
        Intent chooser = clickWithoutThenWithApp(1, "No email app found.", Intent.ACTION_SENDTO, "mailto");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());
        assertEquals("Support Tool ver1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("--- [ Device information ] ---\nModel: " + Build.MODEL + "\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("--- [ Your message ] ---\n\n"));
        assertEquals("Please write your message below the device information.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStorePageOrTellsThereIsNoStore() throws Exception {
        Intent store = clickWithoutThenWithApp(2, "No app store found.", Intent.ACTION_VIEW, "market");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=jp.selmelor.supporttool"), store.getData());
    }

    @Test
    public void licenceAndPrivacyOpenTheirScreensWithTheirText() throws Exception {
        open(4);
        Class<?>[] screens = {LicenseActivity.class, PrivacyActivity.class};
        String[] titles = {"Open source licenses", "Privacy policy"};
        int[] texts = {R.raw.license, R.raw.privacy};
        for (int i = 0; i < 2; i++) {
            click(3 + i);
            Intent intent = started();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertEquals(titles[i], screen.getTitle().toString());
            String text = new Scanner(screen.getResources().openRawResource(texts[i]), "UTF-8").useDelimiter("\\A").next();
            assertEquals(text, ((TextView) screen.findViewById(android.R.id.text1)).getText().toString());
        }
    }
}
