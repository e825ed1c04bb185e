/*
 * Runs on the background pool after checkOutgoing. The progress message that checkOutgoing showed
 * is hidden after either outcome.
 */
package enc.dallas.kryptonemail.account;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

/**
 * Tests SMTP and, on success, saves the settings to the most recently inserted account. Results go
 * through onAccountUpdate, not onAccountEvent.
 */
class OutgoingCheckTask implements Runnable {
    final AccountSetupController controller;

    OutgoingCheckTask(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void run() {
        if (this.controller.testOutgoing(this.controller.accountSettings)) {
            // The id is not looked up by email, so this check has to follow the insert of the
            // account being configured; otherwise it writes to another account's server row.
            int id = this.controller.accountStore.getLastAccountId();
            this.controller.accountStore.updateServer(id, this.controller.accountSettings);
            this.controller.listener.onAccountUpdate(AccountEvent.ACCOUNT_UPDATED);
        } else {
            Validator.showInfoDialog(this.controller.activity, R.string.email_wrong_setting_info_error);
            this.controller.listener.onAccountUpdate(AccountEvent.AUTHEN_FAIL);
        }
        this.controller.hideProgress();
    }
}
