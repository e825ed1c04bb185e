/*
 * Runs after a successful sign-up. It marks activation as successful in AppPreferences and logs a
 * critical SIGNUP entry carrying the activation key under MASKINGID. It then hides the fragment's
 * loading dialog and opens sign-up.
 */
package enc.dallas.krypto.activation;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.settings.AppSettings;

class SignupSuccessTask implements Runnable {
    final GettingStartedFragment fragment;

    SignupSuccessTask(GettingStartedFragment gettingStartedFragment) {
        this.fragment = gettingStartedFragment;
    }

    @Override
    public void run() {
        AppPreferences.initInstance(this.fragment.getApplicationContext()).setActivatedSuccessfully(true);
        Logger.getInstance().logCritical(GettingStartedFragment.class.getSimpleName(), "SIGNUP", "Sign up successful", "MASKINGID", AppSettings.getActivationKey());
        this.fragment.hideLoadingDialog();
        this.fragment.openSignUp();
    }
}
