/*
 * Registers one shared listener for each proximity, light and orientation sensor that some stored
 * Target has enabled, and removes it again in stop. start always calls stop first, so repeated
 * calls never stack registrations.
 */
package jp.selmelor.supporttool.dialog;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Timer;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.sensor.OrientationListener;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.sensor.SensorRules;
import jp.selmelor.supporttool.sensor.OrientationTimerTask;
import jp.selmelor.util.AndroidServices;

public final class SensorMonitor {

    /**
     * tracker is shared by the listener and the orientation timer task.
     */
    private static final SensorRules tracker = new SensorRules();
    private static final OrientationListener listener = new OrientationListener(tracker);

    public static void start() {
        stop();
        // A sensor counts as enabled when any Target has its minimum column at 0 or above, so a
        // negative minimum such as -1 leaves it off. Each sensor is checked with a separate query.
        boolean proximityEnabled = DatabaseQueries.selectGe(Target.class, "sensor_proximity_min", 0).size() > 0;
        if (proximityEnabled)
            AndroidServices.getSensorManager().registerListener(listener, AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);

        boolean lightEnabled = DatabaseQueries.selectGe(Target.class, "sensor_light_min", 0).size() > 0;
        if (lightEnabled)
            AndroidServices.getSensorManager().registerListener(listener, AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI);

        boolean horizontalEnabled = DatabaseQueries.selectGe(Target.class, "sensor_horizontal_min", 0).size() > 0;
        // Horizontal detection combines accelerometer and magnetic field readings, and it also
        // starts a timer that runs the orientation task every 500 ms after a 500 ms delay.
        if (horizontalEnabled) {
            tracker.timer = new Timer();
            tracker.timer.schedule(new OrientationTimerTask(tracker), 500L, 500L);
            AndroidServices.getSensorManager().registerListener(listener, AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            AndroidServices.getSensorManager().registerListener(listener, AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public static void stop() {
        tracker.reset();
        // Calling unregisterListener without a sensor removes the listener from every sensor it
        // was registered for.
        AndroidServices.getSensorManager().unregisterListener(listener);
    }
}
