/*
 * Registers this listener with the system sensor service on request, preferring the rotation
 * vector sensor and otherwise the accelerometer plus magnetometer pair. Each usable event fills a
 * shared rotation matrix. That matrix becomes azimuth, pitch and roll, which go to the native
 * renderer through its handle, followed by a callback notification. The two fallback readings are
 * kept between events because each needs the other's latest value; unregistering drops them.
 */
package com.oblatia.wallpapers.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Feeds the device orientation to the native renderer while the renderer is resumed: from the
 * rotation vector sensor, or from accelerometer and magnetometer where there is none.
 */
final class SensorHandler implements SensorEventListener {

	final WallpaperRenderer renderer;
	private final SensorManager sensorManager;
	private final float[] rotation = new float[9];
	private final float[] orientation = new float[3];
	private float[] gravity;
	private float[] geomagnetic;
	private boolean registered;

	SensorHandler(WallpaperRenderer renderer) {
		this.renderer = renderer;
		sensorManager = (SensorManager) renderer.context.getSystemService(Context.SENSOR_SERVICE);
	}

	final void registerSensors() {
		if (registered || sensorManager == null) {
			return;
		}
		final Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (rotationVector != null) {
			// registered stays false if registration fails, so a later call tries again.
			registered = sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_UI);
		} else {
			final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			final Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (accelerometer != null && magnetometer != null) {
				registered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
				// OR-ed so that one working sensor is enough to mark the listener registered;
				// unregisterListener(this) later removes both.
				registered |= sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	final void unregisterSensors() {
		if (registered) {
			sensorManager.unregisterListener(this);
			registered = false;
			// Cleared so that a reading from before unregistering is never paired with a fresh one
			// after the next registration.
			gravity = null;
			geomagnetic = null;
		}
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ROTATION_VECTOR:
			SensorManager.getRotationMatrixFromVector(rotation, event.values);
			break;
		case Sensor.TYPE_ACCELEROMETER:
			gravity = event.values.clone();
			// Waits until both readings exist. When getRotationMatrix returns false and gives no
			// usable matrix, nothing is sent.
			if (geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
				return;
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomagnetic = event.values.clone();
			if (gravity == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
				return;
			}
			break;
		default:
			return;
		}
		SensorManager.getOrientation(rotation, orientation);

		final long handle = renderer.nativeHandle;
		if (handle != 0) {
			// getOrientation gives azimuth (yaw), pitch, roll in radians
			WallpaperRenderer.nOrientationChanged(handle, orientation[1], orientation[0], orientation[2]);
			renderer.notifyCallback();
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
