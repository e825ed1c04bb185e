/*
 * Handles the reset button of the duplicate-email dialog. The dialog is dismissed first, then the
 * controller starts its stored-account check on the background pool.
 */
package enc.dallas.kryptonemail.account;

import android.content.DialogInterface;

class ResetEmailListener implements DialogInterface.OnClickListener {
    final AccountSetupController controller;

    ResetEmailListener(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void onClick(DialogInterface hiddenPasswordDialog, int which) {
        hiddenPasswordDialog.dismiss();
        this.controller.resetEmail();
    }
}
