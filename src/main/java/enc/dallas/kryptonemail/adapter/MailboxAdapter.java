/*
 * Renders the mail folder list as rows with an icon, a label and a message count. A folder whose
 * path matches a known name such as Inbox or Recycle Bin, ignoring case, gets a localized label
 * and its own icon. Any other path is shown as is with the layout's default icon. The count shown
 * is the folder's total, and hidden folders display a check marker.
 */
package enc.dallas.kryptonemail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.model.MailboxFolder;

import java.util.List;

public class MailboxAdapter extends ArrayAdapter<MailboxFolder> {

    private Context context;
    private List<MailboxFolder> mailboxes;

    public MailboxAdapter(Context context, int textViewResourceId,  List<MailboxFolder> mailboxes) {
        super(context, textViewResourceId, mailboxes);
        this.context = context;
        this.mailboxes = mailboxes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // A new row is inflated on every call and convertView is not reused. Views set only under
        // a condition, such as the count and the marker, therefore start from the layout defaults
        // each time.
        View row = inflater.inflate(R.layout.mail_list_mailboxes_row, null);
        ImageView imageView = (ImageView) row.findViewById(R.id.icon);
        ImageView checker = (ImageView) row.findViewById(R.id.checker);

        TextView label = (TextView) row.findViewById(R.id.boxname);
        TextView number = (TextView) row.findViewById(R.id.numofmessage);
        MailboxFolder mb = mailboxes.get(position);
        int numofmessage = mb.getUnreadCount();
        label.setText(mb.getPath()); // get current row's display text

        String title = mb.getPath();

        if (title.equalsIgnoreCase("Inbox")) {
            label.setText(R.string.inbox);
            imageView.setImageResource(R.drawable.all_inbox);
        } else if (title.equalsIgnoreCase("Drafts")) {
            label.setText(R.string.drafts);
            imageView.setImageResource(R.drawable.all_drafts);
        } else if (title.equalsIgnoreCase("Sent")) {
            label.setText(R.string.sent);
            imageView.setImageResource(R.drawable.all_sent);
        } else if (title.equalsIgnoreCase("Recycle Bin")) {
            label.setText(R.string.recyclebin);
            imageView.setImageResource(R.drawable.all_recycle);
        } else if (title.equalsIgnoreCase("Junk")) {
            label.setText(R.string.junk);
            imageView.setImageResource(R.drawable.all_junk);
        } else if (title.equalsIgnoreCase("Outbox")) {
            label.setText(R.string.outbox);
            imageView.setImageResource(R.drawable.all_outbox);
        } else if (title.equalsIgnoreCase("Saved Emails")) {
            label.setText(R.string.saved_emails);
            imageView.setImageResource(R.drawable.all_saved);
        } else {
            label.setText(title);
        }

        // Nothing is written when the total is zero: a total of 12 shows " (12)", while an empty
        // folder keeps the layout's default text.
        if (mb.getTotalCount() > 0) number.setText(" (" + String.valueOf(mb.getTotalCount()) + ")");
        if (mb.isHidden()) checker.setVisibility(View.VISIBLE);
        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
