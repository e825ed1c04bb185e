/*
 * Shares proximity-sensor handling among call screens by keeping each registered activity in a
 * static set. The sensor listener is registered when the first activity starts and unregistered
 * when the last one stops. While the static dimmed flag is true, every tracked window is darkened
 * and has its content and navigation hidden; refreshAll reapplies the current flag to each tracked
 * activity.
 */
package com.rensario.enc.sip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.rensario.encchat.util.AppLogger;

import java.util.HashSet;
import java.util.Set;

@SuppressLint({"NewApi"})
public class ProximitySensorManager {
    // Shared across all tracked activities and reset to false when the last one stops.
    static boolean dimmed = false;
    private static Set<Activity> activities = new HashSet();
    private static SensorEventListener sensorListener = new ProximityListener();

    // A reading counts as near when it is below 4.001, or below the sensor's maximum range if that
    // is smaller. For example, with a maximum of 1.0 a reading of 1.0 is far and 0.0 is near; with
    // a maximum of 8.0 a reading of 3.0 is near.
    public static Boolean isNear(SensorEvent e) {
        float distance = e.values[0];
        float range = 4.001f;
        float max = e.sensor.getMaximumRange();
        if (max <= 4.001f) {
            range = max;
        }
        return Boolean.valueOf(distance < range);
    }

    @SuppressLint({"NewApi"})
    public static void hideNavigation(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private static void applyProximityDim(Activity activity, boolean value) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Expects the content frame to have at least one child, the activity's layout root, which
        // is the view that gets hidden or shown.
        View rootView = ((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        if (value) {
            // Dims to 0.1 and hides the content. Undimming uses -1, which defers to the user's
            // brightness.
            params.screenBrightness = 0.1f;
            rootView.setVisibility(View.INVISIBLE);
            hideNavigation(activity);
        } else {
            params.screenBrightness = -1.0f;
            rootView.setVisibility(View.VISIBLE);
            showNavigation(activity);
        }
        // Written back once after either branch, because changing the params object alone does not
        // update the window.
        window.setAttributes(params);
    }

    // Brings every tracked activity in line with the current dimmed value.
    static void refreshAll() {
        for (Activity activity : activities) {
            applyProximityDim(activity, dimmed);
        }
    }

    public static void showNavigation(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    // Always restores the leaving activity to undimmed, even if others stay dimmed. The listener
    // is unregistered and the flag cleared only when the set becomes empty.
    public static synchronized void stopProximity(Activity activity) {
        synchronized (ProximitySensorManager.class) {
            activities.remove(activity);
            applyProximityDim(activity, false);
            if (activities.isEmpty()) {
                ((SensorManager) activity.getSystemService("sensor")).unregisterListener(sensorListener);
                dimmed = false;
            }
        }
    }

    // A repeat start for the same activity is only logged. The first activity registers the
    // listener on the default Sensor.TYPE_PROXIMITY (8) at SENSOR_DELAY_UI (2); without such a
    // sensor nothing is registered, though the activity is still tracked. A later activity that
    // joins while the screen is dimmed is dimmed at once to match.
    public static synchronized void startProximity(Activity activity) {
        synchronized (ProximitySensorManager.class) {
            if (activities.contains(activity)) {
                AppLogger.logInfo("proximity sensor already active for ", activity.getLocalClassName());
            } else {
                if (activities.isEmpty()) {
                    SensorManager sensorManager = (SensorManager) activity.getSystemService("sensor");
                    Sensor sensor = sensorManager.getDefaultSensor(8);
                    if (sensor != null) {
                        sensorManager.registerListener(sensorListener, sensor, 2);
                        AppLogger.logInfo("Proximity sensor detected", "registering");
                    }
                } else if (dimmed) {
                    applyProximityDim(activity, true);
                }
                activities.add(activity);
            }
        }
    }
}
