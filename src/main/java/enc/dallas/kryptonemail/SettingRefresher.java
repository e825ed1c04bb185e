/*
 * Runnable that tells OfflineManager the email setting activity has started, using that activity
 * as the context.
 */
package enc.dallas.kryptonemail;

import com.rensario.encchat.app.OfflineManager;

class SettingRefresher implements Runnable {
    final EmailSettingActivity activity;

    SettingRefresher(EmailSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        OfflineManager.getInstance(activity).onActivityStart();
    }
}
