package enc.dallas.kryptonemail.fragment;

/**
 * Hook on SaveDialog that each of its three button listeners calls with its own code.
 */
abstract class ResultCallback {
    /**
     * Called when a button is clicked on the save dialog.
     * @param result 1 for save, 0 for discard, -1 for cancel.
     */
    public abstract void onResult(int result);
}
