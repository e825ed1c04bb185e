/*
 * Dialog button handler that dismisses the dialog it was clicked in; onClick does not use the
 * stored fragment.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;

class PaymentDialogDismissAltListener implements DialogInterface.OnClickListener {

    PaymentDialogDismissAltListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
