/*
 * Sends the passcode login request away from the calling thread and clears the need-upload flag
 * only when the response parses without an error. On an error response or any exception the flag
 * stays set, so the next SyncRunnable run tries the upload again.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppPreferences;

final class PasscodeUploadRunnable implements Runnable {
    final Context context;

    PasscodeUploadRunnable(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        try {
            String response = ServerApi.requestLogin(this.context);
            JsonResultHandler handler = new JsonResultHandler(response);

            if (!handler.hasError() && this.context != null) {
                AppPreferences conf = new AppPreferences(this.context);
                conf.setNeedUploadPasscode(false);
            }
        } catch (Exception e) {
            AppLogger.logException(PasscodeManager.TAG, e);
        }

    }
}
