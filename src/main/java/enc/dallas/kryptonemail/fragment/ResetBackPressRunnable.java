/*
 * Zeroes the back-press counter; BackPressExitListener posts this task to run two seconds after a
 * press.
 */
package enc.dallas.kryptonemail.fragment;

class ResetBackPressRunnable implements Runnable {

    final BackPressExitListener listener;

    ResetBackPressRunnable(BackPressExitListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.fragment.emptyGroupCount = 0;
    }

}
