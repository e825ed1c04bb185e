/*
 * Sends the user's accept or decline choice for the dialog's campaign to the server off the main
 * thread, then updates local state from the returned status. A loading screen covers the call from
 * onPreExecute to onPostExecute. On success the campaign is dropped from the stored list and a
 * refresh broadcast carries its id; an accepted offer also triggers a trial check and opens the
 * add-contact screen. The task reads the dialog's event, so the dialog must carry a campaign, as
 * the single-campaign constructor provides.
 */
package enc.dallas.krypto.promo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.contact2.AddContactFragment;

import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationRunner;
import enc.dallas.krypto.activation.PaymentScreenFragment;

class PromoActivationTask extends AsyncTask<PromoAction, Integer, Integer> {
    final PromoDialog dialog;
    /**
     * Set in doInBackground from the first parameter and read in onPostExecute to tell accept from
     * decline.
     */
    PromoAction action;

    PromoActivationTask(PromoDialog dialog) {
        this.dialog = dialog;
    }

    private void runTrialCheck() {
        ActivationRunner activationRunner = new ActivationRunner(dialog.activity, ActivationAction.CHECK);
        activationRunner.setCallback(new TrialCheckCallback(this));
        activationRunner.start2();
    }

    private void refreshNotification(int promoId) {
        // Any id of 0 or more is attached as PromoID; -1 sends the broadcast with no bundle, as
        // happens after all events are cleared.
        if (promoId > -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("PromoID", promoId);
            LocalBroadcastHelper.getInstance().sendBroadcast(dialog.activity, "RefreshNotificationView", bundle);
        } else {
            LocalBroadcastHelper.getInstance().sendBroadcast(dialog.activity, "RefreshNotificationView", null);
        }
    }

    private void openContactFlow() {
        // When the payment screen hosts the dialog, the main screen is first relaunched in a
        // cleared task, and only then is the add-contact screen started.
        if (dialog.activity instanceof PaymentScreenFragment) {
            Intent i = new Intent(dialog.activity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dialog.activity.startActivity(i);
        }
        Intent addContactIntent = new Intent(dialog.activity, AddContactActivity.class);
        addContactIntent.putExtra(AddContactFragment.EXTRA_EXTEND_FREE_TRIAL, dialog.event.getCampaignId());
        dialog.activity.startActivity(addContactIntent);
    }

    @Override
    protected Integer doInBackground(PromoAction... params) {
        action = params[0];
        return new PromoEvents().sendEventCommand(dialog.activity, dialog.event.getCampaignId(), action.name());
    }

    @Override
    protected void onPreExecute() {
        dialog.showProgress();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        dialog.hideProgress();
        switch (statusCode) {
            case PromoEvents.okCode:
                if (action == PromoAction.ACCEPT) {
                    MainActivity.returnToFriendsPending = true;
                    runTrialCheck();
                    openContactFlow();
                }
                new PromoEvents().removeEvent(dialog.event.getCampaignId(), dialog.activity);
                refreshNotification(dialog.event.getCampaignId());
                break;
            case PromoEvents.notFreeTrialCode:
                Validator.showInfoDialog(dialog.activity, R.string.promo_user_not_free_trial);
                new PromoEvents().clearEvents(dialog.activity);
                refreshNotification(-1);
                break;
            case PromoEvents.expiredCode:
                new PromoEvents().removeEvent(dialog.event.getCampaignId(), dialog.activity);
                Validator.showInfoDialog(dialog.activity, R.string.promo_expired);
                refreshNotification(dialog.event.getCampaignId());
                break;
            // Any other code, including errorCode from a failed request, keeps the event and only
            // shows a try-later message.
            default:
                Validator.showInfoDialog(dialog.activity, R.string.dialog_trylater);
                break;
        }
        super.onPostExecute(statusCode);
    }
}
