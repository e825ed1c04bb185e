/*
 * Handles a broadcast that may end the syncing display and may update one list row with preview
 * text and an attachment flag; both can happen in one call.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class MessagePreviewReceiver extends BroadcastReceiver {

    final ReceiveEmailFragment fragment;

    MessagePreviewReceiver(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int messageID = intent.getExtras().getInt("messageID", 0);
        String msgPreview = intent.getExtras().getString("previewText", "");
        boolean hasAttached = intent.getExtras().getBoolean("hasATT");

        // When the stored sync state is off, the syncing footer is hidden and the filter is
        // reapplied, whatever the message id.
        if (!fragment.preferences.getSyncState()) {
            fragment.isFooterVisible = false;
            fragment.syncingText.setVisibility(View.GONE);
            fragment.applyFilter();
        }

        // 0, which is also the default when the extra is absent, means no row update.
        if (messageID != 0) {
            fragment.emailListAdapter.updateMessage(messageID, msgPreview, hasAttached);
            fragment.emailListAdapter.notifyDataSetChanged();
        }
    }

}
