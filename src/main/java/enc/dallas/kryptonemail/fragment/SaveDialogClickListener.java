/*
 * Closes a dialog and starts ChangePasswordFragment's password change with the stored context and
 * name.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

class SaveDialogClickListener implements View.OnClickListener {

    final ChangePasswordFragment owner;
    final Dialog dialog;
    final Context context;
    final String name;

    SaveDialogClickListener(ChangePasswordFragment owner, Dialog dialog,
                            Context context, String name) {
        this.owner = owner;
        this.dialog = dialog;
        this.context = context;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The password is read from passwordField at click time, after the dialog is dismissed,
        // not when this listener was built.
        owner.changePasswordAsync(context, owner.passwordField.getText().toString(), name);
    }

}
