/*
 * Provides a default account listener whose two callbacks do nothing, so the setup controller can
 * report events before a real listener is set.
 */
package enc.dallas.kryptonemail.account;

class NoOpListener implements AccountListener {
    final AccountSetupController controller;

    NoOpListener(AccountSetupController accountSetupController) {
        this.controller = accountSetupController;
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
    }

    @Override
    public void onAccountUpdate(AccountEvent event) {
    }
}
