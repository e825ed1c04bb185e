/*
 * VerificationThread runs this on the UI thread to show the number-used dialog. The first call
 * builds it from dialogBuilder, and touches outside the dialog then no longer cancel it. Later
 * calls reshow the same dialog.
 */
package com.rensario.encchat.contact2;

class ShowDialogRunnable implements Runnable
{
    final VerificationThread task;

    ShowDialogRunnable(VerificationThread thread)
    {
        task = thread;
    }

    public void run()
    {
        // Relies on dialogBuilder having been set by showNumberUsedDialog in onCreate.
        if (task.owner.alertDialog == null)
        {
            task.owner.alertDialog = task.owner.dialogBuilder.show();
            task.owner.alertDialog.setCanceledOnTouchOutside(false);
        }
        if (!task.owner.alertDialog.isShowing())
        {
            task.owner.alertDialog.show();
        }
    }
}
