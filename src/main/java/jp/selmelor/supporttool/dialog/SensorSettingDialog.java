/*
 * Builds and shows a settings dialog for one target's sensor ranges, using live proximity, light
 * and orientation readings as guides. The constructor registers the class's OrientationListener
 * with the sensor service, then shows a row for each sensor whose registration succeeded, or a
 * not-found message if none did. Check boxes show or hide their settings layouts, and the range
 * seek bars update their text labels, through the listener methods of this class. The Callback
 * methods show each reading as text and as the bar's secondary progress. The positive button
 * writes the chosen ranges into the target and, for the collective target, pushes its sensor flag
 * to the other adapter items and clears their ranges; the neutral button clears every range.
 */
package jp.selmelor.supporttool.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.sensor.OrientationListener;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.adapter.TargetAdapter;
import jp.selmelor.supporttool.data.dao.ItemRepository;
import jp.selmelor.supporttool.model.Backup;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.widget.FixedCheckBox;
import jp.selmelor.widget.RangeSeekBar;

public final class SensorSettingDialog implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, OrientationListener.Callback {

    // Sensors
    private boolean proximityOn = false;
    private boolean lightOn = false;
    private boolean orientationOn = false;
    /**
     * One listener is registered for every sensor type below, so the single unregisterListener
     * call with it removes all of them at once.
     */
    private final OrientationListener sensorListener = new OrientationListener(this);

    // Layouts
    private View proximityLayout;
    private View lightLayout;
    private View orientationLayout;
    private View proximitySettingLayout;
    private View lightSettingLayout;
    private View orientationSettingLayout;

    // Check boxes
    private CheckBox checkProximity;
    private CheckBox checkLight;
    private CheckBox checkOrientation;

    // Seek bars
    private RangeSeekBar seekProximity;
    private RangeSeekBar seekLight;
    private RangeSeekBar seekHorizontal;
    private RangeSeekBar seekVertical;

    // Current values
    private TextView proximityCurrent;
    private TextView lightCurrent;
    private TextView horizontalCurrent;
    private TextView verticalCurrent;

    // Progresses
    private TextView proximityRange;
    private TextView lightRange;
    private TextView horizontalRange;
    private TextView verticalRange;

    /**
     * The check box's tag must hold the Target being edited, and adapter item 0 is taken as the
     * collective target, whose ranges can lock this target's controls. All the work, including
     * showing the dialog, is done inside this constructor.
     */
    public SensorSettingDialog(Context c, FixedCheckBox checkBox,
                               final TargetAdapter adapter) {

        final Target target = (Target) checkBox.getTag();
        final Target collective = adapter.getItem(0);

        // Register sensors
        proximityOn = AndroidServices.getSensorManager().registerListener(sensorListener,
                AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_UI);
        lightOn = AndroidServices.getSensorManager().registerListener(sensorListener,
                AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_UI);
        // Orientation needs both the accelerometer and the magnetic field. Because of the
        // short-circuit, the magnetic-field registration is tried only if the accelerometer
        // succeeded, and a failed magnetic registration leaves the accelerometer registered.
        // registerListener returns false when the device has no such sensor.
        orientationOn = AndroidServices.getSensorManager().registerListener(sensorListener,
                AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI)
                && AndroidServices.getSensorManager().registerListener(sensorListener,
                AndroidServices.getSensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);

        final DialogBuilder builder = new DialogBuilder(c);
        builder.setTitle(R.string.sensor);

        // At least one sensor works, so the whole footer is inflated; rows for the unavailable
        // sensors are still looked up but hidden below.
        if (proximityOn || lightOn || orientationOn) {
            // Set footer view
            builder.setFooterLayout(R.layout.dialog_sensor);
            // Initialize layouts
            proximityLayout = builder.footerView.findViewById(R.id.layout_proximity);
            lightLayout = builder.footerView.findViewById(R.id.layout_light);
            orientationLayout = builder.footerView.findViewById(R.id.layout_orientation);
            proximitySettingLayout = builder.footerView.findViewById(R.id.layout_proximity_setting);
            lightSettingLayout = builder.footerView.findViewById(R.id.layout_light_setting);
            orientationSettingLayout = builder.footerView.findViewById(R.id.layout_orientation_setting);
            // Initialize check boxes
            checkProximity = (CheckBox) builder.footerView.findViewById(R.id.check_proximity);
            checkLight = (CheckBox) builder.footerView.findViewById(R.id.check_light);
            checkOrientation = (CheckBox) builder.footerView.findViewById(R.id.check_orientation);
            // Initialize seek bars
            seekProximity = (RangeSeekBar) builder.footerView.findViewById(R.id.seek_proximity);
            seekLight = (RangeSeekBar) builder.footerView.findViewById(R.id.seek_light);
            seekHorizontal = (RangeSeekBar) builder.footerView.findViewById(R.id.seek_horizontal);
            seekVertical = (RangeSeekBar) builder.footerView.findViewById(R.id.seek_vertical);
            // Initialize current values
            proximityCurrent = (TextView) builder.footerView.findViewById(R.id.text_proximity_current);
            lightCurrent = (TextView) builder.footerView.findViewById(R.id.text_light_current);
            horizontalCurrent = (TextView) builder.footerView.findViewById(R.id.text_horizontal_current);
            verticalCurrent = (TextView) builder.footerView.findViewById(R.id.text_vertical_current);
            // Initialize progresses
            proximityRange = (TextView) builder.footerView.findViewById(R.id.text_proximity_range);
            lightRange = (TextView) builder.footerView.findViewById(R.id.text_light_range);
            horizontalRange = (TextView) builder.footerView.findViewById(R.id.text_horizontal_range);
            verticalRange = (TextView) builder.footerView.findViewById(R.id.text_vertical_range);
            // Set views to tags
            checkProximity.setTag(proximitySettingLayout);
            checkLight.setTag(lightSettingLayout);
            checkOrientation.setTag(orientationSettingLayout);
            seekProximity.setTag(proximityRange);
            seekLight.setTag(lightRange);
            seekHorizontal.setTag(horizontalRange);
            seekVertical.setTag(verticalRange);
            // Set listeners
            checkProximity.setOnCheckedChangeListener(this);
            checkLight.setOnCheckedChangeListener(this);
            checkOrientation.setOnCheckedChangeListener(this);
            seekProximity.setOnSeekBarChangeListener(this);
            seekLight.setOnSeekBarChangeListener(this);
            seekHorizontal.setOnSeekBarChangeListener(this);
            seekVertical.setOnSeekBarChangeListener(this);
            // Set visibilities
            proximityLayout.setVisibility(proximityOn ? View.VISIBLE : View.GONE);
            lightLayout.setVisibility(lightOn ? View.VISIBLE : View.GONE);
            orientationLayout.setVisibility(orientationOn ? View.VISIBLE : View.GONE);
            // Set seek max values
            if (proximityOn) seekProximity.setMax((int) AndroidServices.getSensorManager()
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY)
                    .getMaximumRange());
            // Light bars run from 0 to 100 and both angle bars from 0 to 200, whatever the
            // hardware reports.
            if (lightOn) seekLight.setMax(100);
            if (orientationOn) {
                seekHorizontal.setMax(200);
                seekVertical.setMax(200);
            }
            // Set checked states and progress values
            checkProximity.setChecked(target.hasProximity());
            checkLight.setChecked(target.hasLight());
            checkOrientation.setChecked(target.hasOrientation());
            seekProximity.setLowerProgress(target.hasProximity() ? target.proximityMin : 0);
            seekProximity.setHigherProgress(target.hasProximity() ? target.proximityMax : 0);
            seekLight.setLowerProgress(target.hasLight() ? target.lightMin : 0);
            seekLight.setHigherProgress(target.hasLight() ? target.lightMax : 0);
            seekHorizontal.setLowerProgress(target.hasOrientation() ? target.horizontalMin : 0);
            seekHorizontal.setHigherProgress(target.hasOrientation() ? target.horizontalMax : 0);
            seekVertical.setLowerProgress(target.hasOrientation() ? target.verticalMin : 0);
            seekVertical.setHigherProgress(target.hasOrientation() ? target.verticalMax : 0);
            // Handling collective
            if (!target.isCollective() && collective.isSensor) {
                if (collective.hasProximity()) {
                    checkProximity.setChecked(true);
                    checkProximity.setEnabled(false);
                    seekProximity.setLowerProgress(collective.proximityMin);
                    seekProximity.setHigherProgress(collective.proximityMax);
                    seekProximity.setEnabled(false);
                }
                if (collective.hasLight()) {
                    checkLight.setChecked(true);
                    checkLight.setEnabled(false);
                    seekLight.setLowerProgress(collective.lightMin);
                    seekLight.setHigherProgress(collective.lightMax);
                    seekLight.setEnabled(false);
                }
                if (collective.hasOrientation()) {
                    checkOrientation.setChecked(true);
                    checkOrientation.setEnabled(false);
                    seekHorizontal.setLowerProgress(collective.horizontalMin);
                    seekHorizontal.setHigherProgress(collective.horizontalMax);
                    seekVertical.setLowerProgress(collective.verticalMin);
                    seekVertical.setHigherProgress(collective.verticalMax);
                    seekHorizontal.setEnabled(false);
                    seekVertical.setEnabled(false);
                }
            }
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    // Only the collective's isSensor is derived from the boxes; for any other
                    // target the flag is left unchanged.
                    if (target.isCollective())
                        target.isSensor = checkProximity.isChecked()
                                || checkLight.isChecked()
                                || checkOrientation.isChecked();
                    // A sensor's bounds are kept only if its box is both enabled and checked;
                    // otherwise both become -1, which hasProximity and the like read as no range.
                    // For example, a checked box with thumbs at 2 and 6 stores 2 and 6, while the
                    // same box locked by the collective stores -1 and -1.
                    target.proximityMin  = checkProximity.isEnabled()
                            && checkProximity.isChecked()
                            ? seekProximity.getLowerProgress()
                            : -1;
                    target.proximityMax  = checkProximity.isEnabled()
                            && checkProximity.isChecked()
                            ? seekProximity.getHigherProgress()
                            : -1;
                    target.lightMin      = checkLight.isEnabled()
                            && checkLight.isChecked()
                            ? seekLight.getLowerProgress()
                            : -1;
                    target.lightMax      = checkLight.isEnabled()
                            && checkLight.isChecked()
                            ? seekLight.getHigherProgress()
                            : -1;
                    target.horizontalMin = checkOrientation.isEnabled()
                            && checkOrientation.isChecked()
                            ? seekHorizontal.getLowerProgress()
                            : -1;
                    target.horizontalMax = checkOrientation.isEnabled()
                            && checkOrientation.isChecked()
                            ? seekHorizontal.getHigherProgress()
                            : -1;
                    target.verticalMin   = checkOrientation.isEnabled()
                            && checkOrientation.isChecked()
                            ? seekVertical.getLowerProgress()
                            : -1;
                    target.verticalMax   = checkOrientation.isEnabled()
                            && checkOrientation.isChecked()
                            ? seekVertical.getHigherProgress()
                            : -1;
                    // When the collective is saved, every other item (index 1 onward, since 0 is
                    // the collective) takes its sensor flag. For each sensor the collective now
                    // defines, that sensor's bounds are cleared on every item, so only the
                    // collective range applies.
                    if (target.isCollective()) {
                        for (int s = 1; s < adapter.getCount(); s++) {
                            adapter.getItem(s).isSensor = target.isSensor;
                            if (target.hasProximity()) {
                                adapter.getItem(s).proximityMin = -1;
                                adapter.getItem(s).proximityMax = -1;
                            }
                            if (target.hasLight()) {
                                adapter.getItem(s).lightMin = -1;
                                adapter.getItem(s).lightMax = -1;
                            }
                            if (target.hasOrientation()) {
                                adapter.getItem(s).horizontalMin = -1;
                                adapter.getItem(s).horizontalMax = -1;
                                adapter.getItem(s).verticalMin = -1;
                                adapter.getItem(s).verticalMax = -1;
                            }
                        }
                        // The same changes go to storage: the flag for all items, and -1 in the
                        // matching columns of both the backups and the targets tables.
                        ItemRepository.updateSensorFlag(target.isSensor);
                        // Delete all values
                        if (target.hasProximity()) {
                            DatabaseQueries.updateField(Backup.class, "sensor_proximity_min", -1);
                            DatabaseQueries.updateField(Backup.class, "sensor_proximity_max", -1);
                            DatabaseQueries.updateField(Target.class, "sensor_proximity_min", -1);
                            DatabaseQueries.updateField(Target.class, "sensor_proximity_max", -1);
                        }
                        if (target.hasLight()) {
                            DatabaseQueries.updateField(Backup.class, "sensor_light_min", -1);
                            DatabaseQueries.updateField(Backup.class, "sensor_light_max", -1);
                            DatabaseQueries.updateField(Target.class, "sensor_light_min", -1);
                            DatabaseQueries.updateField(Target.class, "sensor_light_max", -1);
                        }
                        if (target.hasOrientation()) {
                            DatabaseQueries.updateField(Backup.class, "sensor_horizontal_min", -1);
                            DatabaseQueries.updateField(Backup.class, "sensor_horizontal_max", -1);
                            DatabaseQueries.updateField(Backup.class, "sensor_vertical_min",   -1);
                            DatabaseQueries.updateField(Backup.class, "sensor_vertical_max",   -1);
                            DatabaseQueries.updateField(Target.class, "sensor_horizontal_min", -1);
                            DatabaseQueries.updateField(Target.class, "sensor_horizontal_max", -1);
                            DatabaseQueries.updateField(Target.class, "sensor_vertical_min",   -1);
                            DatabaseQueries.updateField(Target.class, "sensor_vertical_max",   -1);
                        }
                    }
                    // The target is saved after the bulk column updates, so its own values are the
                    // ones written last.
                    DatabaseQueries.createOrUpdate(target);
                    adapter.saveAndRefresh();
                }
            });
            builder.setNegativeButton();
            builder.neutralTextRes = R.string.reset;
            builder.setNeutralButton(new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    // Reset clears every range of this target. For the collective it also turns
                    // the sensor flag off and copies it to the other items and to storage, but it
                    // leaves their own ranges untouched.
                    if (target.isCollective()) target.isSensor = false;
                    target.proximityMin  = -1;
                    target.proximityMax  = -1;
                    target.lightMin      = -1;
                    target.lightMax      = -1;
                    target.horizontalMin = -1;
                    target.horizontalMax = -1;
                    target.verticalMin   = -1;
                    target.verticalMax   = -1;
                    DatabaseQueries.createOrUpdate(target);
                    if (target.isCollective()) {
                        for (int s = 1; s < adapter.getCount(); s++)
                            adapter.getItem(s).isSensor = target.isSensor;
                        ItemRepository.updateSensorFlag(target.isSensor);
                    }
                    adapter.saveAndRefresh();
                }
            });

            // Unregisters the one listener from all its sensors when the dialog is dismissed.
            builder.onDismissListener = new DialogInterface.OnDismissListener() {
                @Override public final void onDismiss(DialogInterface dialog) {
                    // Unregister sensors
                    AndroidServices.getSensorManager().unregisterListener(sensorListener);
                }
            };
        } else {
            // Unregister sensors
            AndroidServices.getSensorManager().unregisterListener(sensorListener);
            // No sensor is usable. The listener was unregistered anyway, because a successful
            // accelerometer registration can remain after the magnetic one failed. Only a close
            // button is offered.
            builder.setMessage(R.string.sensor_unfound);
            builder.negativeTextRes = R.string.close;
            builder.setNegativeButton();
        }
        DialogHelper.show(builder);
    }

    /**
     * Shows or hides the settings layout stored in the box's tag; all three boxes share this
     * method.
     */
    @Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((View) buttonView.getTag()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * The SeekBar that fires must carry its RangeSeekBar as its tag. That RangeSeekBar handles the
     * event first, so its lower and higher progress are up to date before the label is built.
     */
    @Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        RangeSeekBar seek = (RangeSeekBar) seekBar.getTag();
        seek.onProgressChanged(seekBar, progress, fromUser);
        final TextView tag = (TextView) seek.getTag();
        // Equal thumbs show just the progress that was reported; otherwise the range is shown, for
        // example lower 2 and higher 7 give "2 - 7".
        if (seek.getLowerProgress() == seek.getHigherProgress()) {
            tag.setText(Integer.toString(progress));
        } else {
            tag.setText(seek.getLowerProgress() + " - " + seek.getHigherProgress());
        }
    }

    /**
     * Shows the live reading as text and as the bar's secondary progress, so the user can see
     * where it falls against the chosen range.
     */
    @Override public final void onProximityChanged(int current) {
        proximityCurrent.setText(Integer.toString(current));
        seekProximity.setSecondaryProgress(current);
    }

    @Override public final void onLightChanged(int current) {
        lightCurrent.setText(Integer.toString(current));
        seekLight.setSecondaryProgress(current);
    }

    /**
     * Both angles are shown the same way, on their own bars.
     */
    @Override public final void onOrientationChanged(int horizontal, int vertical) {
        horizontalCurrent.setText(Integer.toString(horizontal));
        seekHorizontal.setSecondaryProgress(horizontal);
        verticalCurrent.setText(Integer.toString(vertical));
        seekVertical.setSecondaryProgress(vertical);
    }

    /**
     * These are empty because only progress changes affect the labels.
     */
    @Override public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
