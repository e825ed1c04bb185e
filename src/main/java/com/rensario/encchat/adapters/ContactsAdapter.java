/*
 * Renders BaseContactAdapter's displayed contacts as rows with a formatted number, a formatted
 * status message and an avatar. Each row keeps a RowHolder in its tag, so the view lookups happen
 * once per inflation.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.model.contact.Contact;

public class ContactsAdapter
        extends BaseContactAdapter
{
    private ContactNameFormatter formatter=null;

    public ContactsAdapter(Context context)
    {
        super(context,
                R.layout.activity_contacts_item);
        // Replaces the application context set by the base constructor with the caller's context,
        // which getView later passes to the avatar loader.
        this.context=context;
        this.formatter=new ContactNameFormatter(context);
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {
        View row=convertView;
        RowHolder holder=null;

        if(convertView==null)
        {
            // Passing the parent with attachToRoot set to false gives the row layout parameters
            // from the list without adding it to the list here.
            row=inflater.inflate(
                    R.layout.activity_contacts_item,
                    parent,
                    false);
            holder=new RowHolder(this);
            holder.textView=(TextView)row.findViewById(R.id.contact_name);
            holder.imageView=(CircleImageView)row.findViewById(R.id.contactImageIV);
            holder.detailView=(TextView)row.findViewById(R.id.status_msg);

            row.setTag(holder);
        }
        else
        {
            holder=(RowHolder)convertView.getTag();
        }

        // Clears any tag from a previous bind before the avatar loader receives the recycled view.
        holder.imageView.setTag(null);
        Contact contact=getDisplayedItem(position);
        holder.detailView.setText(this.formatter.format(
                contact.getStatusMessageOrDefault()));
        holder.textView.setText(this.formatter.format(contact.getNumber()));
        AvatarImageLoader.getInstance(context).
                                              displayContactAvatar(contact,
                                              holder.imageView);

        return row;
    }
}
