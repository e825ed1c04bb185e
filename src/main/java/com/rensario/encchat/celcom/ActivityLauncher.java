/*
 * Builds an explicit Intent for the given activity class, adds each flag, attaches the extras
 * bundle when one is given, and starts it from the calling activity.
 */
package com.rensario.encchat.celcom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {
    
    public static void start(Activity activity, Class clazz, Bundle bundle, int... flags) {
        Intent intent = new Intent(activity, clazz);
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        
        activity.startActivity(intent);
    }
}
