/*
 * Runnable that starts synchronization on the shared TimeSync instance.
 */
package enc.dallas.kryptonemail;

import com.appconus.hieuvo.timesync.TimeSync;

class TimeSyncStarter implements Runnable {
    final ServiceStarter starter;

    TimeSyncStarter(ServiceStarter starter){
        this.starter = starter;
    }

    @Override
    public void run() {
        TimeSync.getInstance().startSync();
    }
}
