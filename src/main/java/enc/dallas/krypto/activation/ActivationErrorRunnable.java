/*
 * Closes the fragment's loading dialog, then shows one info dialog chosen by errorCode. -2 gives
 * the connection message, 9003 the code-already-used message, 9004 the expired-code message, and
 * every other value the invalid-code message.
 */
package enc.dallas.krypto.activation;

import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;

class ActivationErrorRunnable implements Runnable {
    final KryptoCodeCallbackAdapter owner;
    final int errorCode;

    ActivationErrorRunnable(KryptoCodeCallbackAdapter owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }
    @Override
    public void run(){
        owner.accountFragment.dismissDialog();
        if(errorCode == -2){
            Validator.showInfoDialog(owner.activation, R.string.has_connection_message);
        } else if (errorCode == 9003){
            Validator.showInfoDialog(owner.activation, R.string.krypto_code_had_been_used);
        } else if (errorCode == 9004){
            Validator.showInfoDialog(owner.activation, R.string.krypto_code_expired);
        } else {
            Validator.showInfoDialog(owner.activation, R.string.ok_text_invalid_krypto_code);
        }
    }
}
