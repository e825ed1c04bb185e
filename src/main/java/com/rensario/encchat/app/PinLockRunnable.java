/*
 * Starts the PIN block screen from the manager's context, with AUTHEN set to SCREEN_LOCK.
 * OfflineManager posts it to the main looper when shouldShowLock decides to lock.
 */
package com.rensario.encchat.app;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.ui.screen.PinBlockSettingsScreen;

class PinLockRunnable implements Runnable {

    final OfflineManager manager;

    PinLockRunnable(OfflineManager offlineManager) {
        super();
        manager = offlineManager;
    }

    public void run() {
        Intent intent = new Intent(manager.context, PinBlockSettingsScreen.class);
        // NEW_TASK is required because this is the application context, not an activity. CLEAR_TOP
        // with SINGLE_TOP brings back a lock screen already at the top of the task instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("AUTHEN", "SCREEN_LOCK");
        intent.putExtras(bundle);
        manager.context.startActivity(intent);

    }
}
