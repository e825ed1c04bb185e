/*
 * Starts a refresh only while canLoadMore is true and leaves isFooterVisible as it is, so the load
 * mode follows its current value.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final ReceiveEmailFragment fragment;

    RefreshClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.canLoadMore) {
            fragment.refreshList.setRefreshing();
        }
    }

}
