/*
 * ContactProcessor that stores contact loop status "1" through context2 when its sync finishes.
 * SyncRunnable reads that status and does not start another such task once it is non-empty.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.chat.ContactProcessor;

class PasscodeBackgroundTask extends ContactProcessor {
    final PasscodeManager owner;
    final Context context2;

    @Override
    public void onSyncStarted() {}

    @Override
    public void onSyncFinished() {
        AppPreferences.initInstance(context2).setContactLoopStatus("1");
    }

    PasscodeBackgroundTask(PasscodeManager owner, Context context, Context context2) {
        super(context);
        this.owner = owner;
        this.context2 = context2;
    }
}
