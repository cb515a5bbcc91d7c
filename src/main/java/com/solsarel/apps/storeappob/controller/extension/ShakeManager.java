/*
 * Detects shakes from the accelerometer. The constructor registers the listener at game rate. Each
 * reading at least 100 ms after the last accepted one is compared with that previous reading to
 * estimate a speed, and a speed of 3000 or more notifies the ShakeListener. close unregisters it.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

public class ShakeManager implements SensorEventListener {

    private static final int UPTATE_INTERVAL_TIME = 100;
    private static final int SPEED_SHRESHOLD = 3000;
    private final String _TAG = BasicUtils.getClassTag(ShakeManager.class);
    private final SensorManager mSensorManager;
    private long mLastUpdateTime;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    public ShakeManager(Context context, ShakeListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Readings start here and keep arriving until close is called.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        shakeListener = listener;
    }

    public void close() {
        mSensorManager.unregisterListener(this);
    }

    private final ShakeListener shakeListener;
    public interface ShakeListener {
        void onShakeEvent();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first reading is measured against time 0 and zero axes. That makes diffTime huge and
        // the speed tiny, so it only seeds the stored values.
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - mLastUpdateTime;

        // Readings within 100 ms are dropped without updating the stored axes, so the next
        // difference covers the whole interval.
        if (diffTime < UPTATE_INTERVAL_TIME) {
            return;
        }

        mLastUpdateTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float diffX = x - mLastX;
        float diffY = y - mLastY;
        float diffZ = z - mLastZ;

        // 更新最新3軸座標.
        mLastX = x;
        mLastY = y;
        mLastZ = z;

        // The vector change across the three axes is divided by the elapsed milliseconds and
        // scaled by 10000. For example, a change of 3 over 100 ms gives 300, so a change of 30
        // over 100 ms is needed to reach 3000.
        double speed = Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ) / diffTime * 10000;

        if (speed >= SPEED_SHRESHOLD) {
            // The null check covers readings delivered before shakeListener is assigned in the
            // constructor.
            if (null != shakeListener) {
                shakeListener.onShakeEvent();
            }
            Log.v(_TAG, "onSensorChanged -> Shake!");
        }
    }
}
