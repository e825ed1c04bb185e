/*
 * Dialog click handler that takes no action for any button; the fragment passed in is stored but
 * not used here.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;

class DialogNoOpClickListener implements DialogInterface.OnClickListener {

    DialogNoOpClickListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally does nothing.
    }
}
