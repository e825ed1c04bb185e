/*
 * Shows or hides the syncing text according to the flag fixed at construction; hiding uses GONE,
 * so the text takes no layout space.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class VisibilityRunnable implements Runnable {

    final ReceiveEmailFragment fragment;
    final boolean visible;

    VisibilityRunnable(ReceiveEmailFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    public void run() {
        fragment.syncingText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
