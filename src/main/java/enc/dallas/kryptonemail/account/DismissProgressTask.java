/*
 * Runs on the UI thread to dismiss the setup controller's progress dialog if one exists. Any
 * exception from the dismissal is logged instead of propagated.
 */
package enc.dallas.kryptonemail.account;

import com.rensario.encchat.util.AppLogger;

class DismissProgressTask implements Runnable {
    final AccountSetupController controller;

    DismissProgressTask(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void run() {
        try {
            if (this.controller.progressDialog != null) {
                this.controller.progressDialog.dismissDialog();
            }
        } catch (Exception e) {
            AppLogger.logException(AccountSetupController.TAG, e);
        }
    }
}
