/*
 * Dismisses the dialog that received the click, ignoring which button it was; the held fragment
 * plays no part here.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;

class PaymentDialogDismissSecondListener implements DialogInterface.OnClickListener {

    PaymentDialogDismissSecondListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
