/*
 * Calls its listener's onShake whenever an accelerometer event has an absolute value above 17 on
 * any axis. The detector only receives events once it is registered with a SensorManager. Other
 * sensor types are ignored, and every event over the limit fires again.
 */
package com.garnevex.wallet.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {

    private Activity activity;
    private OnShakeListener listener;

    public interface OnShakeListener {
        public void onShake();
    }

    public ShakeDetector(Activity activity, OnShakeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // 当X轴、Y轴、Z轴任意一个加速度大于17时，说明该设备被移动了
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
                    .abs(values[2]) > 17)
                    && this.listener != null) {
                this.listener.onShake();
            }
        }
    }

}
