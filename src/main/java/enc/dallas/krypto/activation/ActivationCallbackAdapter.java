/*
 * Passes activation results from an ActivationRunner to a GettingStartedFragment. Success calls
 * onSignUpSuccess, and an error hands its integer code unchanged to onSignUpFailed.
 */
package enc.dallas.krypto.activation;

import android.app.Activity;

class ActivationCallbackAdapter extends ActivationRunner {
    final GettingStartedFragment fragment;

    ActivationCallbackAdapter(GettingStartedFragment gettingStartedFragment, Activity activity, ActivationAction activationAction) {
        super(activity, activationAction);
        this.fragment = gettingStartedFragment;
    }

    @Override
    public void onActivated() {
        this.fragment.onSignUpSuccess();
    }

    @Override
    public void onError(int i) {
        this.fragment.onSignUpFailed(i);
    }
}
