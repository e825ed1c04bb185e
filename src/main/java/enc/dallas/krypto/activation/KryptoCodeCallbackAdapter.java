/*
 * Adapts ActivationRunner callbacks for KryptoCodeActivation. Both success and error are posted
 * with runOnUiThread. This lets the runnables that handle them touch the activity on the main
 * thread, whichever thread the runner calls back on.
 */
package enc.dallas.krypto.activation;

import android.app.Activity;

import com.rensario.encchat.ui.screen.LoadingScreen;

class KryptoCodeCallbackAdapter extends ActivationRunner {
    final LoadingScreen accountFragment;
    final KryptoCodeActivation activation;

    KryptoCodeCallbackAdapter(KryptoCodeActivation kryptoCodeActivation, Activity activity, ActivationAction activationAction, LoadingScreen loadingScreen) {
        super(activity, activationAction);
        this.activation = kryptoCodeActivation;
        this.accountFragment = loadingScreen;
    }

    @Override
    public void onActivated() {
        this.activation.runOnUiThread(new ActivateSuccessRunnable(this));
    }

    @Override
    public void onError(int i) {
        // The error code is captured in the runnable so that it reaches the UI thread unchanged.
        this.activation.runOnUiThread(new ActivationErrorRunnable(this, i));
    }
}
