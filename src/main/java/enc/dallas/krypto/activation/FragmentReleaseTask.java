package enc.dallas.krypto.activation;

class FragmentReleaseTask implements Runnable {
    final GettingStartedFragment fragment;

    FragmentReleaseTask(GettingStartedFragment gettingStartedFragment) {
        this.fragment = gettingStartedFragment;
    }

    @Override
    public void run() {
        if (this.fragment.progressDialog == null) {
            return;
        }
        this.fragment.progressDialog.dismissDialog();
        // The field is cleared after dismissal, so a later run finds no dialog and does nothing.
        this.fragment.progressDialog = null;
    }
}
