/*
 * Handles a pull on the message list. It ends the pull, then starts a mail sync through
 * emailSyncManager when a network is up and no sync is recorded as running.
 */
package enc.dallas.kryptonemail.fragment;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.files.NetworkChecker;

class PullRefreshListener implements
        PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    final ReceiveEmailFragment fragment;

    PullRefreshListener(final ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(final PullToRefreshBase<ExpandableListView> refreshView) {
        // The pull is completed before any network work, so no sync result is awaited here.
        fragment.refreshList.onRefreshComplete();
        fragment.stopRefreshAfterDelay(200);

        // This is to check for the network connection
        // If there is no network connection it will show a message
        NetworkChecker networkChecker = new NetworkChecker(fragment.contextHelper.getContext());
        Boolean checkNetwork = networkChecker.isConnected();

        if (checkNetwork == false) {
            // When offline, only a message is shown, and the footer flag is cleared so a later
            // pull loads with mode 2.
            fragment.showSnackbar(fragment.getResources().getString(R.string.no_connection_message));
            fragment.isFooterVisible = false;
        } else {
            fragment.isAutoLoading = fragment.preferences.getSyncState();

            // The stored sync state is set before load, so a second pull during this sync finds it
            // true and starts nothing.
            if (!fragment.isAutoLoading) {
                // Store data to shared preferences
                fragment.preferences.setSyncState(true);

                // Passes 1 when a footer refresh has set isFooterVisible, as
                // RefreshAllClickListener does, and 2 otherwise.
                if (fragment.isFooterVisible) {
                    fragment.emailSyncManager.load(fragment.emailAddress,
                            1);
                } else {
                    fragment.emailSyncManager.load(fragment.emailAddress,
                            2);
                }
            }
        }
    }

}
