/*
 * Runs the incoming-server check on the background pool. A login result equal to statusOk leads to
 * an update when the email is already stored (a non-negative id), or to the server status check
 * for a new account. Any other result goes to handleLoginError. The progress dialog is hidden in
 * every case.
 */
package enc.dallas.kryptonemail.account;

class IncomingCheckTask implements Runnable {
    final AccountSetupController controller;

    IncomingCheckTask(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void run() {
        int status = this.controller.verifyCredentials(this.controller.accountSettings);
        if (status == EmailServerHelper.statusOk) {
            int id = this.controller.accountStore.findAccountId(this.controller.email);
            if (id < 0) {
                this.controller.handleConnectResult(this.controller.accountSettings);
            } else {
                this.controller.updateAccount(id);
            }
        } else {
            this.controller.handleLoginError(status);
        }
        this.controller.hideProgress();
    }
}
