/*
 * Holds the label, icon and remove-button views of one attachment row.
 */
package enc.dallas.kryptonemail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AttachmentViewHolder {
    ImageView cancel;
    ImageView icon;
    TextView label;

    AttachmentViewHolder() {
    }
}
