/*
 * When run, sets the fragment's backPressedOnce flag back to false, with no other effect.
 */
package enc.dallas.krypto.activation;

class PaymentScreenResetRunnable implements Runnable {
    final PaymentScreenFragment fragment;

    PaymentScreenResetRunnable(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }
    // Reset
    @Override
    public void run() {
        fragment.backPressedOnce = false;
    }
}
