package enc.dallas.krypto.activation;

class FragmentReleaseTask implements Runnable {
    final GettingStartedFragment fragment;

    FragmentReleaseTask(GettingStartedFragment gettingStartedFragment) {
        this.fragment = gettingStartedFragment;
    }

    @Override
    public void run() {
        this.fragment.progressDialog.dismissDialog();
        // The field is cleared after dismissal, so run this task at most once per dialog that was
        // set.
        this.fragment.progressDialog = null;
    }
}
