package jp.selmelor.supporttool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Checkable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.util.PreferenceUtils;

import static jp.selmelor.supporttool.TestData.dialog;
import static jp.selmelor.supporttool.TestData.idle;
import static jp.selmelor.supporttool.TestData.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permissions screen: its rows show what is held, and clicks lead to where it is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionSettingsTest {

    private final SettingsTest settings = new SettingsTest();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As on a device, screen capture is not allowed until the user allows it.
        setProjection(AppOpsManager.MODE_IGNORED);
    }

    @After
    public void tearDown() {
        TestData.reset();
    }

    private void setProjection(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:project_media", app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private boolean checked(int position) {
        return ((Checkable) settings.rows().getChildAt(position).findViewById(android.R.id.checkbox)).isChecked();
    }

    private ShadowActivity.IntentForResult clickForResult(int position) throws Exception {
        settings.open(3);
        settings.click(position);
        return shadowOf(settings.controller.get()).getNextStartedActivityForResult();
    }

    @Test
    public void rowsShowWhetherEachPermissionIsHeld() throws Exception {
        settings.open(3);
        for (int i = 0; i < 4; i++)
            assertFalse(checked(i));

        TestData.enableAccessibilityService();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        setProjection(AppOpsManager.MODE_ALLOWED);
        // Back from the system's screens, the rows read the permissions again.
        settings.controller.pause().resume();
        idle();
        for (int i = 0; i < 4; i++)
            assertTrue(checked(i));
    }

    @Test
    public void accessibilityOpensTheSystemSettingsWithItsToast() throws Exception {
        settings.open(3);
        settings.click(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, SettingsTest.started().getAction());
        assertEquals("Turn on Support Tool in Accessibility settings.", ShadowToast.getTextOfLatestToast());

        TestData.enableAccessibilityService();
        settings.click(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, SettingsTest.started().getAction());
        assertEquals("Turn off Support Tool in Accessibility settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayOpensTheOverlaySettingsOfThisApp() throws Exception {
        ShadowActivity.IntentForResult request = clickForResult(1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(Uri.parse("package:jp.selmelor.supporttool"), request.intent.getData());
        assertEquals(R.id.request_manage_overlay_permission, request.requestCode);
    }

    @Test
    public void storageRequestsThePermissionsOrOpensTheAppDetailsWhenHeld() throws Exception {
        settings.open(3);
        settings.click(2);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(settings.controller.get()).getLastRequestedPermission().requestedPermissions);
        SettingsTest.started();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.click(2);
        Intent details = SettingsTest.started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:jp.selmelor.supporttool"), details.getData());
        assertEquals("To remove the storage permission, turn it off in the app settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaProjectionIsRequestedAndALongPressOffersToIgnoreIt() throws Exception {
        ShadowActivity.IntentForResult request = clickForResult(3);
        assertEquals(R.id.request_media_projection_permission, request.requestCode);
        assertEquals("com.android.systemui", request.intent.getComponent().getPackageName());

        android.widget.ListView list = settings.rows();
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3));
        AlertDialog dialog = dialog();
        assertEquals("Confirm", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Skip the screen capture permission?"));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(PreferenceUtils.getBooleanPref(R.string.key_permission_projection_ignore));
        assertTrue(checked(3));
        // Other rows are not offered anything on a long press.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2));
    }

    @Test
    public void dialogMessageTakesOneResourceIdAsItsArgument() throws Exception {
        settings.open(3);
        DialogBuilder builder = new DialogBuilder(settings.controller.get());
        builder.setMessageArgs(R.string.toast_accessibility_allow, R.string.app_name);
        DialogHelper.show(builder);
        assertEquals("Turn on Support Tool in Accessibility settings.", shadowOf(dialog()).getMessage().toString());
    }
}
