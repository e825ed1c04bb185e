/*
 * Runs after the delete dialog and reloads the fragment through onResume, but only when the
 * dialog's static deleteCompleted flag is 1.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.util.AppLogger;

class DeleteEmailCallback extends AbstractAction {

    final DeleteEmailClickListener outer;

    DeleteEmailCallback(DeleteEmailClickListener outer) {
        this.outer = outer;
    }


    @Override
    public void perform() {
        if (EmailDeleteDialog.deleteCompleted == 1) {
            // A deletion was performed, so update UI
            AppLogger.logInfo("DELETE EMAIL", "TRUE");
            outer.fragment.onResume();
            // Reset so that a later callback without a new deletion does not reload again.
            EmailDeleteDialog.deleteCompleted = 0;
        }
    }
}
