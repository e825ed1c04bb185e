/*
 * Attached by InactiveDialogTask to its only button. onClick ignores the dialog, the button index
 * and the held task, so confirming always ends the process.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;
import android.os.Process;

// Kills the app process when the inactive dialog is confirmed.
class InactiveDialogClickListener implements DialogInterface.OnClickListener {
    final InactiveDialogTask inactiveDialogTask;

    InactiveDialogClickListener(InactiveDialogTask inactiveDialogTask) {
        this.inactiveDialogTask = inactiveDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Process.killProcess(Process.myPid());
    }

}
