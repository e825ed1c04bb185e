/*
 * Shows the message list and the search field and hides the no-messages layout; the list's own
 * visibility is set the same as in the empty state.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ShowListRunnable implements Runnable {

    final ReceiveEmailFragment fragment;

    ShowListRunnable(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshList.setVisibility(View.VISIBLE);
        fragment.noMessageLayout.setVisibility(View.GONE);
        fragment.searchField.setVisibility(View.VISIBLE);
    }

}
