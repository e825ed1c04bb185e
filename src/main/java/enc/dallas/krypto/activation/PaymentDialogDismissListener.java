/*
 * Closes the dialog whose button was pressed, whatever the button index; it does not touch the
 * stored fragment.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;

class PaymentDialogDismissListener implements DialogInterface.OnClickListener {

    PaymentDialogDismissListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
