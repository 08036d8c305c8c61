/*
 * Classifies device tilt from accelerometer readings into an int state kept in tiltState. The
 * listener overwrites that state on each accelerometer event. Events with no sensor, or from other
 * sensor types, leave it unchanged.
 */
package com.mc.auth;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.ref.WeakReference;

public final class SensorTiltDetector {
    public WeakReference<SensorManager> sensorManager;
    /**
     * Holds 0 until the first accelerometer event is classified.
     */
    public int tiltState;
    public final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;
            if (sensor == null) {
                return;
            }
            // 1 == Sensor.TYPE_ACCELEROMETER
            if (sensor.getType() == 1) {
                int state;
                float x = event.values[0];
                float y = event.values[1];
                double zAxis = (double) event.values[2];
                // When z reaches the higher threshold, x and y are tested against the lower 4.905
                // bound; otherwise the higher bound applies to them too. Positive x wins over
                // negative x, which wins over negative y. Example: x 5.0 with z 8.0 gives 1, but x
                // 5.0 with z 2.0 gives 0.
                if (zAxis >= 6.93672028188116d) {
                    if (((double) x) >= 4.905d) {
                        state = 1;
                    } else if (((double) x) <= -4.905d) {
                        state = 2;
                    } else if (y <= -4.905d) {
                        state = 3;
                    } else {
                        state = 0;
                    }
                } else if (((double) x) >= 6.93672028188116d) {
                    state = 1;
                } else if (((double) x) <= -6.93672028188116d) {
                    state = 2;
                } else if (y <= -6.93672028188116d) {
                    state = 3;
                } else {
                    state = 0;
                }
                SensorTiltDetector.this.tiltState = state;
            }
        }
    };

    public SensorTiltDetector() {
        this.tiltState = 0;
    }
}
