package enc.dallas.krypto.activation;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.rensario.encchat.app.R;

/**
 * Reports a successful activation and closes the activity with RESULT_OK.
 */
class ActivateSuccessRunnable implements Runnable {

    ActivateSuccessRunnable(KryptoCodeCallbackAdapter owner) {
        this.owner = owner;
    }

    final KryptoCodeCallbackAdapter owner;
    @Override
    public void run() {
        // The loading screen is dismissed before the activity finishes. The result intent carries no
        // extras.
        owner.accountFragment.dismissDialog();
        Toast.makeText(owner.activation, owner.activation.getResources().getString(R.string.app_activate), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        owner.activation.setResult(Activity.RESULT_OK, intent);
        owner.activation.finish();
    }
}
