/*
 * An IntentService that, on creation, casts the application context to KryptoApplication and keeps
 * it. The cast throws ClassCastException if the running application object is another type.
 */
package com.rensario.encchat.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

public class BackgroundIntentService extends IntentService {
    public static final String TAG = BackgroundIntentService.class
            .getSimpleName();

    private KryptoApplication app;

    private Handler handler;

    public BackgroundIntentService() {
        // Android instantiates the service through this no-argument constructor; it names the
        // worker thread after the class's simple name.
        super(TAG);
    }

    public BackgroundIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (KryptoApplication) getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
