/*
 * Runnable that builds the controller's LoadingScreen on its first run and shows it on every run,
 * keeping the dialog in the controller's field so later tasks reuse it.
 */
package enc.dallas.kryptonemail.account;

import com.rensario.encchat.ui.screen.LoadingScreen;

class LazyScreenTask implements Runnable {
    final AccountSetupController owner;
    final int pageIndex;

    LazyScreenTask(AccountSetupController accountSetupController, int i) {
        this.owner = accountSetupController;
        this.pageIndex = i;
    }

    @Override
    public void run() {
        // Only the first task to find no dialog applies its pageIndex, and cancelling is enabled
        // but setCancelable(false) blocks dismissal by back press.
        if (this.owner.progressDialog == null) {
            this.owner.progressDialog = new LoadingScreen(this.owner.activity, this.pageIndex);
            this.owner.progressDialog.enableCancel();
            this.owner.progressDialog.setCancelable(false);
        }
        this.owner.progressDialog.showDialog();
    }
}
