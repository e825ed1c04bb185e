/*
 * Removes one attachment from the compose screen. It drops the attachment's row view from the
 * attachment layout and takes the matching ServerSettings object out of the attachments
 * collection, so the view and the data stay in step.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

import enc.dallas.kryptonemail.model.ServerSettings;

class RemoveAttachmentClickListener implements View.OnClickListener {
    final ComposeFragment compose;
    final View row;
    final ServerSettings attachment;

    RemoveAttachmentClickListener(ComposeFragment compose, View row, ServerSettings attachment) {
        this.compose = compose;
        this.row = row;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {
        compose.attachmentList.removeView(row);
        compose.attachments.remove(attachment);
    }
}
