package com.rensario.pro.payment;

/**
 * Closes the purchase screen's progress dialog once billing is ready.
 */
class IabDismissRunnable implements Runnable {
    final IabActivity activity;

    IabDismissRunnable(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.progressDialog.dismissDialog();
    }
}
