/*
 * Posted to the UI thread by showInactiveDialog. It reads the stored account status through
 * ActivationPreferences when it runs, so the message reflects what was persisted at display time,
 * not at posting time. The utility's context must be an Activity, and the only button ends the
 * process.
 */
package enc.dallas.krypto.activation;

import android.app.AlertDialog;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

// Shows the inactive account dialog with the stored status description.
class InactiveDialogTask implements Runnable {
    final ActivationUtility activationUtility;

    InactiveDialogTask(ActivationUtility activationUtility) {
        this.activationUtility = activationUtility;
    }

    @Override
    public void run() {
        ActivationPreferences activationPreferences = new ActivationPreferences(this.activationUtility.context);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activationUtility.context);
        builder.setTitle("Inactive Account!");
        builder.setMessage(activationPreferences.loadAccountStatus().getActualStatusDesc());
        builder.setPositiveButton(KryptoApplication.getInstance().getResources().getString(
                R.string.ok), new InactiveDialogClickListener(this));
        builder.show();
    }

}
