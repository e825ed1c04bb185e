/*
 * Runnable that shows the fragment's progressDialog when run, so that field must be non-null at
 * that moment.
 */
package enc.dallas.krypto.activation;

class FragmentCheckTask implements Runnable {
    final GettingStartedFragment fragment;

    FragmentCheckTask(GettingStartedFragment gettingStartedFragment) {
        this.fragment = gettingStartedFragment;
    }

    @Override
    public void run() {
        this.fragment.progressDialog.showDialog();
    }
}
