/*
 * Attached by ExpiredDialogTask to its positive button. onClick ignores its arguments and the held
 * task, so that button always ends the process.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;
import android.os.Process;

// Kills the app process when the expired dialog is confirmed.
class ExpiredDialogClickListener implements DialogInterface.OnClickListener {
    final ExpiredDialogTask expiredDialogTask;

    ExpiredDialogClickListener(ExpiredDialogTask expiredDialogTask) {
        this.expiredDialogTask = expiredDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Process.killProcess(Process.myPid());
    }

}
