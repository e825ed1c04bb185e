/*
 * On any dialog button click, dismisses that dialog; the fragment reference is kept, but onClick
 * does not read it.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;

class PaymentDialogDismissOkListener implements DialogInterface.OnClickListener {

    PaymentDialogDismissOkListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
