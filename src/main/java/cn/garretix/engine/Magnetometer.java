/*
 * Streams magnetic-field readings from the device's default magnetometer to an IOnUpdated
 * callback: open registers a listener and returns an IClosable that unregisters it. It keeps no
 * session state, so each open call adds an independent listener.
 */
package cn.garretix.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class Magnetometer {
    private android.hardware.SensorManager manager_;
    private android.hardware.Sensor sensor_;

    public Magnetometer(Context context) {
        manager_ = (android.hardware.SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without a magnetometer, which makes isAvailable false and open
        // return null.
        sensor_ = manager_.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
    }

    public boolean isAvailable() {
        return sensor_ != null;
    }

    public IClosable open(int period, final IOnUpdated onUpdated) {
        if (sensor_ == null) {
            return null;
        }
        final android.hardware.SensorEventListener listener = new android.hardware.SensorEventListener() {
            @Override
            public void onSensorChanged(android.hardware.SensorEvent event) {
                // values holds the x, y and z field in microtesla; timestamp is the event time in
                // nanoseconds.
                onUpdated.invoke(event.values[0], event.values[1], event.values[2], event.timestamp);
            }

            @Override
            public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
            }
        };
        // period is passed as the sampling period in microseconds or a SENSOR_DELAY constant; a
        // rejected registration yields null.
        if (!manager_.registerListener(listener, sensor_, period)) {
            return null;
        }
        return new IClosable() {
            @Override
            public void close() {
                manager_.unregisterListener(listener);
            }
        };
    }

    public interface IClosable {
        void close();
    }

    public static class NativeOnUpdated implements IOnUpdated {
        @Override
        public native void invoke(float x, float y, float z, long timestamp);

        public long ptr;
    }

    public interface IOnUpdated {
        void invoke(float x, float y, float z, long timestamp);
    }

}
