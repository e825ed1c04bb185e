/*
 * Adapter for MoveMessageFragment's folder list; each row shows a folder icon, its path and, when
 * positive, its total message count in parentheses.
 */
package enc.dallas.kryptonemail.fragment;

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

public class MailboxAdapter  extends ArrayAdapter<MailboxFolder>  {


    final MoveMessageFragment fragment;

    private List<MailboxFolder> items;
    
    private Context context;

    /**
     * objects is kept as items and also given to ArrayAdapter, so both read the same list of
     * MailboxFolder entries.
     */
    public MailboxAdapter(MoveMessageFragment fragment, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.fragment = fragment;
        this.context = context;
        this.items = objects;
        
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so the count text
        // starts from the layout's value each time.
        View v = vi.inflate(R.layout.mail_list_mailboxes_row, null);

        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView tt = (TextView) v.findViewById(R.id.boxname);
        TextView bt = (TextView) v.findViewById(R.id.numofmessage);

        MailboxFolder folder = this.items.get(position);
        // getUnreadCount() supplies the drawable resource id for the icon.
        icon.setImageResource(folder.getUnreadCount());
        tt.setText(folder.getPath());
        // A total of 5 shows " (5)"; zero leaves the count text as inflated.
        if(folder.getTotalCount() > 0)
        {
        	bt.setText(" (" + String.valueOf(folder.getTotalCount()) + ")");
        }

        return v;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
