/*
 * Holds a row's name, size and checkbox views together with the adapter that owns the row.
 */
package enc.dallas.kryptonemail.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class SelectableItemHolder {
    TextView name;
    TextView size;

    CheckBox selected;
    final MailListAdapter adapter;

    public SelectableItemHolder(MailListAdapter adapter) {
        this.adapter = adapter;
    }
}
