/*
 * Starts background account and contact work: startSync submits a SyncRunnable to the shared pool,
 * and that runnable calls back into the package-private helpers here in a fixed order. Only the
 * application context is kept, so background tasks never hold an activity.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;
import android.text.TextUtils;

import auth.token.TokenHolder;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.chat.ContactProcessor;

public class PasscodeManager {
    static final String TAG = PasscodeManager.class.getSimpleName();
    Context context = null;

    public PasscodeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void uploadPasscodeIfEnabled(Context context) {
        if (context == null) {
            AppLogger.logError(TAG, "Uploadpasscode fail: context is null");
            return;
        }
        Context ctx = context.getApplicationContext();
        // The upload runs on a new thread only when secure mode is on; otherwise the call does
        // nothing.
        if (AppConfig.IS_SECURE_MODE) {
            new Thread(new PasscodeUploadRunnable(ctx)).start();
        }
    }

    final void runActivationTask(Context context) {
        ContactProcessor task = new PasscodeBackgroundTask(this, context, context);
        task.setSkipSync(true);
        task.startSync();
    }

    final void activateInBackground() {
        BackgroundExecutor.submitToPool(new ActivationRunnable(this));
    }

    final void onBeforeSync() {
    }

    final boolean hasCredentials() {
        String t = TokenHolder.getInstance().getTenant();
        String m = TokenHolder.getInstance().getCentralToken();

        // Both the tenant and the central token must be non-empty; TextUtils.isEmpty counts null
        // as empty.
        return !TextUtils.isEmpty(t) && !TextUtils.isEmpty(m);
    }

    public void startSync() {
        BackgroundExecutor.submitToPool(new SyncRunnable(this));
    }

}
