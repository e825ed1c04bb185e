/*
 * Shows the no-messages layout and hides the search field, while keeping the refresh list itself
 * visible; ShowListRunnable reverses the last two.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ShowEmptyRunnable implements Runnable {

    final ReceiveEmailFragment fragment;

    ShowEmptyRunnable(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshList.setVisibility(View.VISIBLE);
        fragment.noMessageLayout.setVisibility(View.VISIBLE);
        fragment.searchField.setVisibility(View.GONE);
    }

}
