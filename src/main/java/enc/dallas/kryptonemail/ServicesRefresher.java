/*
 * Runnable that tells OfflineManager the email services activity has started, using that activity
 * as the context.
 */
package enc.dallas.kryptonemail;

import com.rensario.encchat.app.OfflineManager;

class ServicesRefresher implements Runnable {
    final EmailServicesActivity activity;

    ServicesRefresher(EmailServicesActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        OfflineManager.getInstance(activity).onActivityStart();
    }
}
