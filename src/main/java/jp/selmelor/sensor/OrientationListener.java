/*
 * Turns sensor events into callbacks. Proximity and light are forwarded directly, with light
 * capped at 100. The latest accelerometer and magnetometer readings are kept, and once both exist
 * every event of any type recomputes orientation. Roll and pitch are reported as whole, unsigned
 * degrees capped at 200.
 */
package jp.selmelor.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class OrientationListener implements SensorEventListener {
	
	private float[] gravity = null, geomagnetic = null;
	private Callback callback;

	public interface Callback {
		void onLightChanged(int deviceLight);
		void onProximityChanged(int deviceProximity);
		void onOrientationChanged(int deviceRoll, int devicePitch);
	};
	
	public OrientationListener(Callback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onSensorChanged(SensorEvent e) {
		switch (e.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The values are copied because the framework may reuse the event's array.
				gravity = e.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagnetic = e.values.clone();
				break;
			case Sensor.TYPE_PROXIMITY:
				callback.onProximityChanged((int) e.values[0]);
				break;
			case Sensor.TYPE_LIGHT:
				// Example: 250 becomes 100, and 42.7 is truncated to 42.
				callback.onLightChanged(e.values[0] > 100 ? 100 : (int) e.values[0]);
				break;
		}
		
		// No orientation is reported until both the accelerometer and the magnetometer have sent
		// at least one reading.
		if (gravity == null || geomagnetic == null)
			return;
		
		float[] R = new float[9];
		SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
		
		float[] remapR = new float[9];
		// Mapping AXIS_X to X and AXIS_Y to Y leaves the matrix as it was.
		SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, remapR);
		
		float[] orientationValues = new float[3];
		SensorManager.getOrientation(remapR, orientationValues);

		// Radians become degrees, truncated toward zero, with the sign dropped. Example: -0.5 rad
		// gives -28.6, then -28, then 28.
		int pitch = Math.min(200, Math.abs((int)(orientationValues[1] * 180 / (float) Math.PI)));
		int roll = Math.min(200, Math.abs((int)(orientationValues[2] * 180 / (float) Math.PI)));

		// Roll comes first, matching the Callback parameter order.
		callback.onOrientationChanged(roll, pitch);
	}
	
	@Override
	public final void onAccuracyChanged(Sensor s, int i) { }
}
