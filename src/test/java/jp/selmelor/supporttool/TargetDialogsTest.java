package jp.selmelor.supporttool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.supporttool.activity.MainActivity;
import jp.selmelor.supporttool.dialog.SensorMonitor;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.model.TargetObject;
import jp.selmelor.supporttool.widget.FixedCheckBox;
import jp.selmelor.widget.RangeSeekBar;

import static jp.selmelor.supporttool.TestData.dialog;
import static jp.selmelor.supporttool.TestData.idleUntil;
import static jp.selmelor.supporttool.TestData.press;
import static jp.selmelor.supporttool.TestData.PAUSE;
import static jp.selmelor.supporttool.TestData.RESUME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TargetDialogsTest {

    private ListView list;
    private final SensorManager sensors = (SensorManager) BaseApplication.getContext().getSystemService(android.content.Context.SENSOR_SERVICE);

    @Before
    public void setUp() {
        TestData.installApp("com.example.first", true, PAUSE, RESUME);
        TestData.installApp("com.example.second", true, PAUSE, RESUME);
        TestData.installApp("com.example.third", true);
    }

    @After
    public void tearDown() {
        TestData.reset();
    }

    private void startMainScreen(Object... rows) throws Exception {
        TestData.createDatabase(rows);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        list = (ListView) activity.findViewById(R.id.listView);
        layOut(list);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    private int position(String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Target) list.getAdapter().getItem(i)).packageName.equals(packageName)) return i;
        throw new AssertionError(packageName);
    }

    private View box(int position, int id) {
        layOut(list);
        return list.getChildAt(position).findViewById(id);
    }

    /**
     * Opens the app picker from a row's object box and waits for its list, loaded off the main thread.
     */
    private AlertDialog openPicker(int position) throws Exception {
        AlertDialog before = dialog();
        box(position, R.id.check_object).performClick();
        idleUntil(() -> dialog() != before && !(dialog() instanceof ProgressDialog));
        AlertDialog dialog = dialog();
        layOut(dialog.getListView());
        return dialog;
    }

    private static List<String> labels(AlertDialog dialog) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            labels.add(((TextView) dialog.getListView().getChildAt(i).findViewById(R.id.text_label)).getText().toString());
        return labels;
    }

    private static void tap(AlertDialog dialog, String label) {
        int i = labels(dialog).indexOf(label);
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(i), i, 0);
    }

    private static List<String> objectsOf(String packageName) {
        List<String> objects = new ArrayList<>();
        for (TargetObject object : DatabaseQueries.selectEq(TargetObject.class, "target_package_name", packageName))
            objects.add(object.objectPackageName);
        return objects;
    }

    @Test
    public void appPickerListsLauncherAppsAndSavesTheChosenOnes() throws Exception {
        startMainScreen();
        int first = position("com.example.first");
        AlertDialog dialog = openPicker(first);
        // The three apps with a launcher activity, and this one.
        assertEquals(4, labels(dialog).size());
        assertTrue(labels(dialog).contains("Label of com.example.third"));
        assertNotNull(((android.widget.ImageView) dialog.getListView().getChildAt(0).findViewById(R.id.image_icon)).getDrawable());

        tap(dialog, "Label of com.example.third");
        tap(dialog, "Label of com.example.second");
        tap(dialog, "Label of com.example.second");
        layOut(dialog.getListView());
        assertTrue(((CheckBox) dialog.getListView().getChildAt(labels(dialog).indexOf("Label of com.example.third")).findViewById(R.id.check_enable)).isChecked());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(java.util.Collections.singletonList("com.example.third"), objectsOf("com.example.first"));
        assertTrue(((FixedCheckBox) box(first, R.id.check_object)).isChecked());

        dialog = openPicker(first);
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(objectsOf("com.example.first").isEmpty());
        assertFalse(((FixedCheckBox) box(first, R.id.check_object)).isChecked());
    }

    @Test
    public void searchFieldFiltersThePickerAndClearsWhenHidden() throws Exception {
        startMainScreen();
        AlertDialog dialog = openPicker(position("com.example.first"));
        ImageButton search = (ImageButton) dialog.findViewById(android.R.id.icon);
        EditText field = (EditText) dialog.findViewById(android.R.id.edit);
        search.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("SECOND");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertEquals(4, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void collectiveChoiceMovesAppsOffOtherRowsAndLocksThemThere() throws Exception {
        TargetObject chosen = new TargetObject();
        chosen.target = TestData.target("com.example.second");
        chosen.objectPackageName = "com.example.third";
        startMainScreen(TestData.target("com.example.first"), TestData.target("com.example.second"), chosen);

        AlertDialog dialog = openPicker(0);
        tap(dialog, "Label of com.example.third");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Collections.singletonList("com.example.third"), objectsOf(""));
        assertTrue(objectsOf("com.example.second").isEmpty());
        assertTrue(DatabaseQueries.selectEq(Target.class, "target_package_name", "com.example.first").get(0).isObject);

        // In a row's picker the collective's app is checked and can't be changed.
        dialog = openPicker(position("com.example.first"));
        View locked = dialog.getListView().getChildAt(labels(dialog).indexOf("Label of com.example.third"));
        assertTrue(((CheckBox) locked.findViewById(R.id.check_enable)).isChecked());
        assertFalse(locked.findViewById(R.id.check_enable).isEnabled());
        assertFalse(dialog.getListView().getAdapter().isEnabled(labels(dialog).indexOf("Label of com.example.third")));
    }

    private void addSensors() {
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadow.addSensor(proximity);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Test
    public void sensorDialogShowsReadingsAndSavesAndResetsRanges() throws Exception {
        addSensors();
        startMainScreen();
        int first = position("com.example.first");
        box(first, R.id.check_sensor).performClick();
        AlertDialog dialog = dialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_proximity).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_orientation).getVisibility());

        Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {42.7f}).build());
        assertEquals("42", ((TextView) dialog.findViewById(R.id.text_light_current)).getText().toString());
        // Once the tilt is known, a bright light leaves it as computed: flat here.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0, 0, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0, 22, -40}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {300}).build());
        assertEquals("100", ((TextView) dialog.findViewById(R.id.text_light_current)).getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.text_horizontal_current)).getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.text_vertical_current)).getText().toString());

        CheckBox checkLight = (CheckBox) dialog.findViewById(R.id.check_light);
        checkLight.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_light_setting).getVisibility());
        ((RangeSeekBar) dialog.findViewById(R.id.seek_light)).setHigherProgress(60);
        ((RangeSeekBar) dialog.findViewById(R.id.seek_light)).setLowerProgress(20);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        Target stored = DatabaseQueries.selectEq(Target.class, "target_package_name", "com.example.first").get(0);
        assertEquals(20, stored.lightMin);
        assertEquals(60, stored.lightMax);
        assertEquals(-1, stored.proximityMin);
        assertTrue(((FixedCheckBox) box(first, R.id.check_sensor)).isChecked());

        box(first, R.id.check_sensor).performClick();
        dialog = dialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.check_light)).isChecked());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(-1, DatabaseQueries.selectEq(Target.class, "target_package_name", "com.example.first").get(0).lightMin);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void collectiveSensorRangeClearsTheOtherRowsAndCopiesItsFlag() throws Exception {
        addSensors();
        Target first = TestData.target("com.example.first");
        first.lightMin = 1;
        first.lightMax = 2;
        startMainScreen(first, TestData.target("com.example.second"));
        box(0, R.id.check_sensor).performClick();
        AlertDialog dialog = dialog();
        ((CheckBox) dialog.findViewById(R.id.check_light)).performClick();
        ((RangeSeekBar) dialog.findViewById(R.id.seek_light)).setHigherProgress(30);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        Target stored = DatabaseQueries.selectEq(Target.class, "target_package_name", "com.example.first").get(0);
        assertEquals(-1, stored.lightMin);
        assertTrue(stored.isSensor);
        assertEquals(30, DatabaseQueries.selectEq(Target.class, "target_package_name", "").get(0).lightMax);
    }

    @Test
    public void sensorDialogWithoutSensorsShowsOnlyTheMessage() throws Exception {
        // As on a device without sensors, registering a listener fails.
        shadowOf(sensors).setForceListenersToFail(true);
        startMainScreen();
        box(position("com.example.first"), R.id.check_sensor).performClick();
        AlertDialog dialog = dialog();
        assertEquals("This device has no sensor that can be used here.", shadowOf(dialog).getMessage().toString());
        assertEquals(null, dialog.findViewById(R.id.layout_proximity));
    }

    @Test
    public void sensorMonitorListensOnlyToTheSensorsThatRangesNeed() throws Exception {
        addSensors();
        Target target = TestData.target("com.example.first");
        target.lightMin = 0;
        target.lightMax = 10;
        startMainScreen(target);
        SensorMonitor.start();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertTrue(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), sensors.getDefaultSensor(Sensor.TYPE_LIGHT)));
        assertFalse(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)));
        SensorMonitor.stop();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
