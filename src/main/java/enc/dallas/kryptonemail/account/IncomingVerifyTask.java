/*
 * Runs after the reset button on the duplicate dialog. If EmailUtils reports the email as already
 * stored, the incoming check starts over. Otherwise progress is hidden, the connection error
 * dialog is shown, a failure is logged and AUTHEN_FAIL is reported.
 */
package enc.dallas.kryptonemail.account;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.settings.AppSettings;

class IncomingVerifyTask implements Runnable {
    final AccountSetupController controller;

    IncomingVerifyTask(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void run() {
        if (EmailUtils.isAccountStored(this.controller.activity, this.controller.email)) {
            this.controller.checkIncoming();
            return;
        }
        this.controller.hideProgress();
        this.controller.showConnectionError();
        Logger.getInstance().logInfo(AccountSetupController.TAG, "EMAIL_SETUP_PUBLIC_MAIL_FAIL", this.controller.email + " Reset email error", "MASKINGID", AppSettings.getActivationKey());
        this.controller.listener.onAccountEvent(AccountEvent.AUTHEN_FAIL);
    }
}
