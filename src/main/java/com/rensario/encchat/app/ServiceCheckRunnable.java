/*
 * Worker-thread body of OfflineManager.runCheck. It skips the check if one is flagged as running;
 * otherwise it runs checkServiceState and clears the flag afterwards.
 */
package com.rensario.encchat.app;

class ServiceCheckRunnable implements Runnable {

    final OfflineManager manager;

    ServiceCheckRunnable(OfflineManager offlineManager) {
        super();
        manager = offlineManager;
    }

    public void run() {
        if (!OfflineManager.isChecking) {
            OfflineManager.isChecking = true;
            try {
                manager.checkServiceState();
            } catch (Exception e) {

            }
            OfflineManager.isChecking = false;
        }
    }
}
