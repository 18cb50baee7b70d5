package jp.selmelor.supporttool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.selmelor.display.DisplayUtils;
import jp.selmelor.supporttool.activity.MainActivity;
import jp.selmelor.supporttool.dialog.PauseManager;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.model.TargetObject;
import jp.selmelor.supporttool.process.FeatureFlags.Feature;
import jp.selmelor.supporttool.service.ExtendedAccessibilityService;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.view.KeyboardWatcherView;
import jp.selmelor.widget.AccessibilitySwitch;

import static jp.selmelor.supporttool.TestData.PAUSE;
import static jp.selmelor.supporttool.TestData.RESUME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accessibility service as the system runs it: created, connected, told of windows, the
 * keyboard overlay and sensors; and the enable switch on the main screen that drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {

    private static final String A = "com.example.a", B = "com.example.b", OTHER = "com.example.other";
    private static final String SYSTEM_UI = "com.android.systemui";
    private static final String FOREGROUND_CHANGED = "jp.selmelor.intent.action.FOREGROUND_PACKAGE_CHANGED";
    private static final List<String> NONE = Collections.emptyList();

    private Application app;
    private ServiceController<ExtendedAccessibilityService> controller;
    private ExtendedAccessibilityService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestData.installApp(A, true, PAUSE, RESUME);
        TestData.installApp(B, true, PAUSE, RESUME);
        TestData.installApp(OTHER, true);
        for (int key : new int[] {R.string.key_notification_foreground, R.string.key_notification_keyboard, R.string.key_notification_pinning,
                R.string.key_notification_system, R.string.key_notification_object, R.string.key_notification_sensor})
            PreferenceUtils.putBooleanPref(key, true);
    }

    @After
    public void tearDown() {
        TestData.reset();
    }

    private void database(Object... rows) throws Exception {
        TestData.createDatabase(rows);
        PauseManager.reset();
    }

    /** Creates and connects the service as the system does once the user has turned it on. */
    private void connect() {
        TestData.enableAccessibilityService();
        controller = Robolectric.buildService(ExtendedAccessibilityService.class).create();
        service = controller.get();
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        shadowOf(app).clearBroadcastIntents();
    }

    private void connectEnabled(Object... rows) throws Exception {
        database(rows);
        PreferenceUtils.putBooleanPref(R.string.key_enable, true);
        connect();
    }

    /** The packages that got the action since the last call, sorted. */
    private List<String> sent(String action) {
        List<String> packages = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                packages.add(intent.getPackage());
        Collections.sort(packages);
        return packages;
    }

    private void clear() {
        shadowOf(app).clearBroadcastIntents();
    }

    /** Passes the action that the app started its service with on, as the system would. */
    private void deliverServiceAction(String action) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        service.onStartCommand(intent, 0, 1);
    }

    private Notification notification(int id) {
        return shadowOf(AndroidServices.getNotificationManager()).getNotification(id);
    }

    private void window(String packageName, boolean fullScreen) {
        Point size = DisplayUtils.getDisplaySize();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName("android.widget.FrameLayout");
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setBoundsInScreen(new Rect(0, 0, size.x, fullScreen ? size.y : size.y / 2));
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
        service.onAccessibilityEvent(event);
    }

    private void contentChanged() {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
    }

    private KeyboardWatcherView overlay() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(AndroidServices.getWindowManager())).getViews())
            if (view instanceof KeyboardWatcherView)
                return (KeyboardWatcherView) view;
        return null;
    }

    /** Lays the overlay out at the given height, as the window does when the keyboard takes space. */
    private void resizeOverlay(int height) {
        KeyboardWatcherView view = overlay();
        view.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1, height);
    }

    private Sensor addLightSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(AndroidServices.getSensorManager()).addSensor(sensor);
        return sensor;
    }

    private void read(Sensor sensor, float value) {
        shadowOf(AndroidServices.getSensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build());
    }

    private static Target target(String packageName, boolean keyboard, boolean pinning, boolean system) {
        Target target = TestData.target(packageName);
        target.isKeyboard = keyboard;
        target.isPinning = pinning;
        target.isSystem = system;
        return target;
    }

    private static Target light(String packageName, int min, int max) {
        Target target = TestData.target(packageName);
        target.lightMin = min;
        target.lightMax = max;
        return target;
    }

    @Test
    public void enableSwitchShowsItsHintOnceAsksForTheServiceThenSwitchesItsWork() throws Exception {
        database(target(A, false, false, true));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AccessibilitySwitch enable = (AccessibilitySwitch) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_enable).getActionView();
        assertTrue(enable.isShown());
        assertFalse(enable.isChecked());
        assertEquals(1, ShadowToast.shownToastCount());
        View hint = ShadowToast.getLatestToast().getView();
        assertEquals("Turn on this switch to start.", ((TextView) ((ViewGroup) ((ViewGroup) hint).getChildAt(1)).getChildAt(1)).getText().toString());
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        assertEquals(1, ShadowToast.shownToastCount());

        // Without the service: the accessibility settings open with a toast, nothing reaches a service.
        enable.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("Turn on Support Tool in Accessibility settings.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());

        // The user turns the service on in the settings: it starts its work with the overlay.
        ShadowSettings.setCanDrawOverlays(true);
        connect();
        assertNotNull(overlay());
        window(SYSTEM_UI, true);
        assertEquals(Arrays.asList(A), sent(PAUSE));

        enable.performClick();
        assertFalse(PreferenceUtils.getBooleanPref(R.string.key_enable));
        deliverServiceAction("jp.selmelor.intent.action.SWITCH_STATE_CHANGED");
        assertNull(overlay());
        assertEquals(Arrays.asList(A, B), sent(RESUME));
        assertEquals(0, shadowOf(AndroidServices.getNotificationManager()).size());
        clear();
        window(OTHER, true);
        assertEquals(NONE, sent(FOREGROUND_CHANGED));

        enable.performClick();
        deliverServiceAction("jp.selmelor.intent.action.SWITCH_STATE_CHANGED");
        assertNotNull(overlay());
        window(SYSTEM_UI, true);
        assertEquals(Arrays.asList(A), sent(PAUSE));
    }

    @Test
    public void fullScreenWindowBecomesTheForegroundAppThatIsAnnouncedAndAnswered() throws Exception {
        connectEnabled();
        PreferenceUtils.putBooleanPref(R.string.key_notification_foreground, false);
        window(A, true);
        Intent changed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(FOREGROUND_CHANGED, changed.getAction());
        assertEquals(A, changed.getCharSequenceExtra("jp.selmelor.intent.extra.package.NAME").toString());
        assertNull(notification(R.id.notification_foreground));

        // A window that does not fill the screen is not the foreground app.
        clear();
        window(OTHER, false);
        assertEquals(NONE, sent(FOREGROUND_CHANGED));

        final String[] answer = new String[1];
        app.sendOrderedBroadcast(new Intent("jp.selmelor.intent.action.GET_FOREGROUND_PACKAGE"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = getResultCode() == Activity.RESULT_OK ? getResultData() : null;
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        TestData.idle();
        assertEquals(A, answer[0]);

        PreferenceUtils.putBooleanPref(R.string.key_notification_foreground, true);
        window(B, true);
        assertEquals("Label of " + B, notification(R.id.notification_foreground).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void keyboardShownInTheOverlayPausesTheKeyboardTargets() throws Exception {
        connectEnabled(target(A, true, false, false), target(B, false, false, false));
        int fullHeight = DisplayUtils.getDisplaySize().y;
        resizeOverlay(fullHeight);
        assertEquals(NONE, sent(PAUSE));

        resizeOverlay(fullHeight / 2);
        assertEquals(Arrays.asList(A), sent(PAUSE));
        assertNotNull(notification(R.id.notification_keyboard));

        resizeOverlay(fullHeight);
        assertEquals(Arrays.asList(A), sent(RESUME));
        assertNull(notification(R.id.notification_keyboard));
    }

    @Test
    public void screenPinningPausesThePinningTargets() throws Exception {
        connectEnabled(target(A, false, true, false), target(B, false, false, false));
        shadowOf(AndroidServices.getActivityManager()).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        contentChanged();
        contentChanged();
        assertEquals(Arrays.asList(A), sent(PAUSE));
        assertNotNull(notification(R.id.notification_pinning));

        shadowOf(AndroidServices.getActivityManager()).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_NONE);
        contentChanged();
        assertEquals(Arrays.asList(A), sent(RESUME));
        assertNull(notification(R.id.notification_pinning));
    }

    @Test
    public void systemUiInFrontPausesTheSystemTargets() throws Exception {
        connectEnabled(target(A, false, false, true), target(B, false, false, false));
        window(A, true);
        assertEquals(NONE, sent(PAUSE));
        window(SYSTEM_UI, true);
        assertEquals(Arrays.asList(A), sent(PAUSE));
        assertNotNull(notification(R.id.notification_system));

        window(OTHER, true);
        assertEquals(Arrays.asList(A), sent(RESUME));
        assertNull(notification(R.id.notification_system));
    }

    @Test
    public void objectAppInFrontFindsNoRowsThroughTheHiddenSql() throws Exception {
        Target a = TestData.target(A);
        a.isObject = true;
        TargetObject object = new TargetObject();
        object.objectPackageName = OTHER;
        object.target = a;
        connectEnabled(a, object);
        window(OTHER, true);
        // ObjectRepository.findObjectRecords builds its SQL from the hidden PrefKeys: no row is
        // found, so the chosen object app pauses nothing.
        assertEquals(OTHER, PauseManager.foregroundPackage.toString());
        assertEquals(NONE, sent(PAUSE));
        assertNull(notification(R.id.notification_object));
    }

    @Test
    public void sensorReadingsInsideARangePauseAndOutsideResume() throws Exception {
        Sensor sensor = addLightSensor();
        connectEnabled(light(A, 10, 40), light(B, 30, 100));
        read(sensor, 35);
        assertEquals(Arrays.asList(A, B), sent(PAUSE));
        assertNotNull(notification(R.id.notification_sensor));

        clear();
        read(sensor, 60);
        assertEquals(NONE, sent(PAUSE));
        assertEquals(Arrays.asList(A), sent(RESUME));

        read(sensor, 5);
        assertEquals(Arrays.asList(A, B), sent(RESUME));
        assertNull(notification(R.id.notification_sensor));
    }

    @Test
    public void screenOffStopsTheWorkAndScreenOnStartsItAgain() throws Exception {
        Sensor sensor = addLightSensor();
        connectEnabled(light(A, 10, 40), target(B, true, false, false));
        read(sensor, 20);
        assertEquals(Arrays.asList(A), sent(PAUSE));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestData.idle();
        assertEquals(Arrays.asList(A, B), sent(RESUME));
        assertNull(overlay());
        assertEquals(0, shadowOf(AndroidServices.getNotificationManager()).size());

        clear();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestData.idle();
        assertNotNull(overlay());
        read(sensor, 20);
        assertEquals(Arrays.asList(A), sent(PAUSE));
    }

    @Test
    public void refreshFromTheMainScreenStartsOverFromTheForegroundApp() throws Exception {
        connectEnabled(target(A, false, true, false), target(B, false, false, false));
        shadowOf(AndroidServices.getActivityManager()).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        contentChanged();
        assertEquals(Arrays.asList(A), sent(PAUSE));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (B.equals(((Target) list.getAdapter().getItem(i)).packageName))
                list.getChildAt(i).findViewById(R.id.check_pinning).performClick();
        clear();
        deliverServiceAction("jp.selmelor.intent.action.SERVICE_REFRESH");
        assertEquals(Arrays.asList(A, B), sent(RESUME));
        assertEquals(Arrays.asList(A, B), sent(PAUSE));
    }

    @Test
    public void destroyingTheServiceResumesEveryTargetAndClearsTheNotifications() throws Exception {
        connectEnabled(target(A, false, false, true), target(B, false, false, false));
        window(SYSTEM_UI, true);
        assertEquals(Arrays.asList(A), sent(PAUSE));
        assertTrue(shadowOf(AndroidServices.getNotificationManager()).size() > 0);

        controller.destroy();
        assertEquals(Arrays.asList(A, B), sent(RESUME));
        assertEquals(0, shadowOf(AndroidServices.getNotificationManager()).size());
        assertNull(overlay());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("jp.selmelor.intent.action.GET_FOREGROUND_PACKAGE")).isEmpty());
    }

    @Test
    public void pauseManagerPausesOnTheFirstClaimAndResumesOnTheLastRelease() throws Exception {
        database(TestData.target(A));
        clear();
        assertTrue(PauseManager.pausePackage(A, Collections.<String>emptySet(), Feature.SENSOR));
        assertTrue(PauseManager.pausePackage(A, Collections.<String>emptySet(), Feature.OBJECT));
        assertTrue(PauseManager.pausePackage(A, Collections.<String>emptySet(), Feature.KEYBOARD));
        assertEquals(Arrays.asList(A), sent(PAUSE));
        // Only the first feature's notification shows.
        assertNotNull(notification(R.id.notification_sensor));
        assertNull(notification(R.id.notification_object));

        // A feature that does not hold the package, or one of several, resumes nothing.
        PauseManager.resumePackage(A, Feature.SYSTEM);
        PauseManager.resumePackage(A, Feature.OBJECT);
        PauseManager.resumePackage(A, Feature.KEYBOARD);
        PauseManager.resumePackage(B, Feature.SENSOR);
        assertEquals(NONE, sent(RESUME));
        PauseManager.resumePackage(A, Feature.SENSOR);
        assertEquals(Arrays.asList(A), sent(RESUME));

        // Once released, the next claim pauses again.
        PauseManager.pausePackage(A, Collections.<String>emptySet(), Feature.PINNING);
        assertEquals(Arrays.asList(A, A), sent(PAUSE));
    }
}
