/*
 * Handles the use-new-email button of the duplicate dialog by dismissing the dialog and sending
 * USE_NEW_EMAIL through the controller's listener.
 */
package enc.dallas.kryptonemail.account;

import android.content.DialogInterface;

class UseNewEmailListener implements DialogInterface.OnClickListener {
    final AccountSetupController controller;

    UseNewEmailListener(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void onClick(DialogInterface hiddenPasswordDialog, int which) {
        hiddenPasswordDialog.dismiss();
        this.controller.listener.onAccountEvent(AccountEvent.USE_NEW_EMAIL);
    }
}
