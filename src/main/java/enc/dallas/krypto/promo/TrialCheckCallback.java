/*
 * Runs after the trial check that an accepted promo triggers, and broadcasts the main screen's
 * expiry-view update through the dialog's activity so the expiry display refreshes.
 */
package enc.dallas.krypto.promo;

import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

import enc.dallas.krypto.activation.ActivationCallback;

class TrialCheckCallback implements ActivationCallback {

    final PromoActivationTask task;

    TrialCheckCallback(PromoActivationTask task) {
        this.task = task;
    }

    @Override
    public void onComplete() {
        LocalBroadcastHelper.getInstance().sendBroadcast(task.dialog.activity, MainActivity.UPDATE_EXPIRE_VIEW_ACTION, null);
    }
}
