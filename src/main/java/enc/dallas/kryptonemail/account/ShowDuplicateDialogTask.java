/*
 * Builds and shows, on the UI thread, the information dialog for an email that is already in use.
 * Its positive button reports USE_NEW_EMAIL through the controller's listener, and its negative
 * button starts resetEmail; both use handlers the controller created.
 */
package enc.dallas.kryptonemail.account;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ShowDuplicateDialogTask implements Runnable {
    final AccountSetupController controller;

    ShowDuplicateDialogTask(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void run() {
        StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION, this.controller.activity);
        builder.setMessage(R.string.usedEmail);
        builder.setPositiveButton(R.string.useNewEmail, this.controller.positiveListener);
        builder.setNegativeButton(R.string.resetEmail, this.controller.negativeListener);
        builder.show();
    }
}
