/*
 * Renders BaseContactAdapter's displayed contacts as single-selection rows with a formatted
 * number, a formatted status message and an avatar, reusing a SingleSelectionViewHolder stored in
 * each row's tag.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.model.contact.Contact;

public class SingleSelectionAdapter extends BaseContactAdapter
{
    public SingleSelectionAdapter(Context context)
    {
        super(context,
                R.layout.single_selection_item);
    }

    /**
     * Field initializers run after the base constructor returns, so context here is already the
     * application context that the base constructor assigned.
     */
    private ContactNameFormatter formatter=new ContactNameFormatter(context);

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {
        View row=convertView;
        SingleSelectionViewHolder holder=null;

        if(convertView==null)
        {
            // Setting attachToRoot to false takes layout parameters from the list without adding
            // the row to it.
            row=inflater.inflate(
                    R.layout.single_selection_item,
                    parent,
                    false);
            holder=new SingleSelectionViewHolder();
            holder.icon=(ImageView)row.findViewById(R.id.contactImageIV);
            holder.nameView=(TextView)row.findViewById(R.id.contact_name);
            holder.statusView=(TextView)row.findViewById(R.id.status_msg);

            row.setTag(holder);
        }
        else
        {
            holder=(SingleSelectionViewHolder)convertView.getTag();
        }

        // Clears any tag from an earlier bind before the avatar loader receives the recycled icon
        // view.
        holder.icon.setTag(null);
        // The position indexes displayedItems, the filtered subset.
        Contact contact=getDisplayedItem(position);
        holder.nameView.setText(formatter.format(contact.getNumber()));
        holder.statusView.setText(formatter.format(contact.getStatusMessageOrDefault()));
        AvatarImageLoader.getInstance(context).
                                              displayContactAvatar(contact,
                                              holder.icon);

        return row;
    }
}
