/*
 * Starts a refresh with the footer flag already set, so PullRefreshListener loads with mode 1;
 * does nothing while canLoadMore is false.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class RefreshAllClickListener implements View.OnClickListener {

    final ReceiveEmailFragment fragment;

    RefreshAllClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.canLoadMore) {
            fragment.isFooterVisible = true;
            fragment.refreshList.setRefreshing();
        }
    }

}
