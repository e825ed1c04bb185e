/*
 * List adapter that shows contacts for editing, each row with a name, a status text, an avatar and
 * a remove icon. getView inflates a row once and stores a ContactViewHolder as its tag, then
 * fetches that holder back when the row is reused. A tap on the remove icon goes through a
 * ContactRemoveClickListener to whichever ContactSelectListener was given to setListener.
 */
package com.rensario.encchat.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.adapters.BaseContactAdapter;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.model.contact.Contact;

public class ContactsEditAdapter extends BaseContactAdapter
{

    /**
     * Package-visible so ContactRemoveClickListener can read it when the click happens. It stays
     * null until setListener is called.
     */
    ContactSelectListener selectListener;
    private ContactNameFormatter nameFormatter;
    private final String logTag = ContactsEditAdapter.class.getSimpleName();


    public ContactsEditAdapter(Context context)
    {
        super(context, R.layout.activity_contacts_edit_item);
        nameFormatter = new ContactNameFormatter(context);
    }

    public void setListener(ContactSelectListener listener)
    {
        this.selectListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ContactViewHolder holder;

        try
        {


            if (row == null)
            {
                row = inflater.inflate(R.layout.activity_contacts_edit_item, null);
                holder = new ContactViewHolder(this);
                holder.nameView = (TextView) row.findViewById(R.id.textview_contacts_name);
                holder.photoView = (CircleImageView) row.findViewById(R.id.imageview_contacts_photo);
                holder.phoneView = (TextView) row.findViewById(R.id.textview_contacts_phone);
                holder.removeView = (ImageView) row.findViewById(R.id.click_remove);
                row.setTag(holder);
            }
            else
            {
                holder = (ContactViewHolder) row.getTag();
            }

            // Clears a tag left on the avatar view by an earlier contact before the new avatar is
            // displayed.
            holder.photoView.setTag(null);

            Contact data = getDisplayedItem(position);
            holder.nameView.setText(nameFormatter.format(data.getNumber()));
            holder.phoneView.setText(data.getStatusMessage());

            // A new listener is attached on every bind, so a recycled row reports the contact it
            // shows now, not the one it was built for.
            holder.removeView.setOnClickListener(new ContactRemoveClickListener(this, data));


            AvatarImageLoader.getInstance(context)
                    .displayContactAvatar(data, holder.photoView);

            row.getBackground().setLevel(3000);

        }
        catch (Exception e)
        {
            // Binding errors are only logged. The row is still returned, possibly partly bound, or
            // null if a fresh inflation failed.
            AppLogger.logException(logTag, e);
        }

        return row;
    }


}
