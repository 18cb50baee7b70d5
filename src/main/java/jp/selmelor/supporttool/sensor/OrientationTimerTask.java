/*
 * Runs on a timer to check the latest angles that SensorRules stored. It queries targets against
 * the horizontal and vertical column pairs and hands the result to applyFilter, together with the
 * orientation package set.
 */
package jp.selmelor.supporttool.sensor;

import java.util.TimerTask;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.supporttool.model.Target;

public final class OrientationTimerTask extends TimerTask {

    private final SensorRules rules;

    public OrientationTimerTask(SensorRules rules) {
        super();
        this.rules = rules;
    }

    @Override public final void run() {
        rules.applyFilter(
                DatabaseQueries.selectBetweenEither(Target.class,
                        "sensor_horizontal_min", "sensor_horizontal_max", rules.horizontalAngle,
                        "sensor_vertical_min",   "sensor_vertical_max",   rules.verticalAngle),
                rules.orientationPackages);
    }
}
