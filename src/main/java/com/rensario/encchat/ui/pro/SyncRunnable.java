/*
 * Startup sync steps run on the pool. It begins contact sync, starts activation in the background
 * when the tenant or token is missing, and uploads the passcode if flagged. Last, it starts the
 * contact task, but only if no contact loop status has been stored yet.
 */
package com.rensario.encchat.ui.pro;

import android.text.TextUtils;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.chat.ContactSyncHelper;

class SyncRunnable implements Runnable {
    final PasscodeManager owner;

    SyncRunnable(PasscodeManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ContactSyncHelper.startInitAsync(owner.context);

        if (!owner.hasCredentials()) {
            owner.activateInBackground();
        }

        AppPreferences conf = AppPreferences.initInstance(owner.context);

        if (conf.isNeedUploadPasscode()) {
            PasscodeManager.uploadPasscodeIfEnabled(owner.context);
        }

        owner.onBeforeSync();

        String status = AppPreferences.initInstance(owner.context).getContactLoop();
        if (TextUtils.isEmpty(status)) {
            owner.runActivationTask(owner.context);
        }
    }
}
