package com.rensario.enc.sip;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * The one proximity listener of ProximitySensorManager. A change between near and far sets the
 * shared dimmed flag and applies it to every registered activity.
 */
class ProximityListener implements SensorEventListener {

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean near = ProximitySensorManager.isNear(event).booleanValue();
        if (near != ProximitySensorManager.dimmed) {
            ProximitySensorManager.dimmed = near;
            ProximitySensorManager.refreshAll();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
