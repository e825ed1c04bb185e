/*
 * Uploads a backup through BackupRestoreTask, using the application context, only when appPrefs
 * reports that uploading the backup file to the server is enabled; otherwise it does nothing.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.model.BackupRestoreTask;

class SyncRunnable implements Runnable {
        final MainActivity activity;

        SyncRunnable(MainActivity a) {
            activity = a;
        }

        @Override
        public void run() {
            if (activity.appPrefs.isUploadBackupFileServer()) {
                BackupRestoreTask backupRestoreTask = new BackupRestoreTask(activity.getApplicationContext());
                backupRestoreTask.uploadBackup();
            }
        }
    }
