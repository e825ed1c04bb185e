/*
 * No-op ResultCallback that SaveDialog holds until setCallback replaces it, so button clicks
 * always have a callback.
 */
package enc.dallas.kryptonemail.fragment;

class DefaultCallback extends ResultCallback {

    final SaveDialog dialog;

    DefaultCallback(SaveDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onResult(int result) {
        // Default empty handler
    }
}
