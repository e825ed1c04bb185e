/*
 * Handles a click by building an explicit Intent for AccountInformation from the fragment's
 * application context and starting it through the fragment; the clicked view is ignored.
 */
package enc.dallas.krypto.activation;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.celcom.AccountInformation;

class AccountInfoClickListener implements View.OnClickListener {

    AccountInfoClickListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getApplicationContext(), AccountInformation.class);
        fragment.startActivity(intent);
    }
}
