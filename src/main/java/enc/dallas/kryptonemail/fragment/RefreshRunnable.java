/*
 * When run, tells the OfflineManager for the given activity that the activity has started; as a
 * Runnable it can be posted to run later.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import com.rensario.encchat.app.OfflineManager;

class RefreshRunnable implements Runnable {
    final BaseActivity fragment;

    RefreshRunnable(BaseActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        OfflineManager.getInstance(fragment).onActivityStart();
    }
}
