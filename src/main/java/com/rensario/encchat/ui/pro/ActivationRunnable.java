/*
 * Pool task that creates an ActivationUtility on the manager's application context and asks it to
 * refresh the account; PasscodeManager.activateInBackground submits it.
 */
package com.rensario.encchat.ui.pro;

import enc.dallas.krypto.activation.ActivationUtility;

class ActivationRunnable implements Runnable {

    final PasscodeManager owner;

    ActivationRunnable(PasscodeManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ActivationUtility helper = new ActivationUtility(owner.context);
        helper.refreshAccount();
    }

}
