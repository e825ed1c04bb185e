/*
 * Groups the views of one mail list row (checkbox, date, preview, subject, avatar, sender and
 * badge layout) with the adapter that owns the row.
 */
package enc.dallas.kryptonemail.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MailItemHolder {
    CheckBox checkBox;
    TextView date;
    TextView preview;
    RelativeLayout row;
    TextView subject;
    ImageView avatar;
    TextView sender;
    LinearLayout badges;
    final MailListAdapter adapter;

    public MailItemHolder(MailListAdapter adapter) {
        this.adapter = adapter;
    }
}
