/*
 * Posted by checkAccountExpiry through runOnUiThread, so the dialog is built on the UI thread. It
 * uses the utility's context, which must be an Activity to host the dialog, and its only button
 * ends the process.
 */
package enc.dallas.krypto.activation;

import android.app.AlertDialog;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

// Shows the account expired dialog.
class ExpiredDialogTask implements Runnable {
    final ActivationUtility activationUtility;

    ExpiredDialogTask(ActivationUtility activationUtility) {
        this.activationUtility = activationUtility;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activationUtility.context);
        builder.setMessage(KryptoApplication.getInstance().getResources().getString(
                R.string.acc_expired));
        builder.setPositiveButton(KryptoApplication.getInstance().getResources().getString(
                R.string.dialog_ok), new ExpiredDialogClickListener(this));
        builder.create();
        builder.show();
    }

}
