/*
 * Finishes the transaction history screen when the OK button of an error dialog from
 * showErrorDialog is pressed, so each such error ends the screen.
 */
package com.rensario.encchat.celcom;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final TransactionHistory history;
    
    FinishOnClickListener(final TransactionHistory history) {
        this.history = history;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.history.finish();
    }
}
