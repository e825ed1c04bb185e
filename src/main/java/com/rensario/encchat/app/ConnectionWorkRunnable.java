/*
 * Uploads a backup from a BackupRestoreTask built with the service's application context.
 * ConnectivityReceiver runs this on its own thread.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.model.BackupRestoreTask;

class ConnectionWorkRunnable implements Runnable {

    final ConnectivityReceiver receiver;

    ConnectionWorkRunnable(ConnectivityReceiver connectivityReceiver) {
        super();
        receiver = connectivityReceiver;
    }

    public void run() {
        BackupRestoreTask restoreTask = new BackupRestoreTask(receiver.service.getApplicationContext());
        restoreTask.uploadBackup();
    }
}
