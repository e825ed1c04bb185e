/*
 * Removes the attachment at the position captured when the row was bound, through the adapter's
 * own remove, so the list refreshes.
 */
package enc.dallas.kryptonemail.adapter;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
    final AttachmentAdapter adapter;
    final int position;

    RemoveClickListener(AttachmentAdapter attachmentAdapter, int i) {
        this.adapter = attachmentAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        this.adapter.removeAttachment(this.adapter.getAttachment(this.position));
    }
}
