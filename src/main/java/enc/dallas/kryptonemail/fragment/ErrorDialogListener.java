/*
 * On a click, closes the given dialog, then checks the account named by key again with
 * SignInFailureNotifier. It fires an email error notification carrying the code that check
 * returns.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rensario.encchat.notification.NotificationProcessor;
import enc.dallas.kryptonemail.files.SignInFailureNotifier;

class ErrorDialogListener implements View.OnClickListener {
    final ChangePasswordFragment outer;
    final Dialog dialog;
    final Context context;
    final String key;

    ErrorDialogListener(ChangePasswordFragment outer, Dialog dialog, Context context, String key) {
        this.outer = outer;
        this.dialog = dialog;
        this.context = context;
        this.key = key;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        SignInFailureNotifier notifier = new SignInFailureNotifier(context, key);
        // The code is passed on whatever its value, unlike SaveMessageTask, which notifies only on
        // a non-zero result; the check runs on the thread handling the click.
        int errorCode = notifier.verifyAccount();
        NotificationProcessor.fireEmailNotification(context, null, "0", "ERROR", errorCode, key);
    }
}
