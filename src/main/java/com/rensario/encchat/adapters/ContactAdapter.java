/*
 * Binds ContactInfo entries from a caller-supplied list into rows showing a formatted name, a
 * "Mobile:" line and a photo. The layout id and inflater come from setLayoutResource and
 * setInflater, which must be called before the first row is built. Each row keeps a
 * ContactViewHolder in its tag, so findViewById runs only when a row is inflated. Any exception
 * during inflation or binding is logged, and the row is returned as it stands, which is null if
 * inflation itself failed.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.ContactInfo;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;

import java.util.List;

public class ContactAdapter extends ArrayAdapter
{

    public static final String TAG=ContactAdapter.class.getSimpleName();

    public LayoutInflater          inflater       =null;
    public List<ContactInfo> allContacts;
    public        List<ContactInfo> contactList=null;
    private Context                 context;
    private int                     layoutResId;
    private ContactNameFormatter    formatter;

    public ContactAdapter(Context context,
                          int resource,
                          int textViewResourceId,
                          List list)
    {
        super(context,
                resource,
                textViewResourceId,
                list);
        // The same list object backs the base adapter, so getCount here and getContact through
        // super.getItem see the same entries.
        contactList=list;
        this.context=context;
        this.formatter=new ContactNameFormatter(context);
    }

    public void setLayoutResource(int layoutResId)
    {
        this.layoutResId=layoutResId;
    }

    public void setInflater(LayoutInflater aInflater)
    {
        inflater=aInflater;
    }

    @Override
    public int getCount()
    {
        return contactList.size();
    }

    public ContactInfo getContact(int pos)
    {
        return (ContactInfo)super.getItem(pos);
    }

    @Override
    public boolean isEmpty()
    {
        return super.isEmpty();
    }

    @Override
    public Object getItem(int i)
    {
        return getContact(i);
    }

    /**
     * Uses the position as the id, so ids shift when the list is reordered.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int pos,
                        View convertView,
                        ViewGroup parent)
    {
        View rowView=convertView;

        ContactViewHolder viewHolder=null;
        try
        {
            // Only a fresh row needs the three lookups; a recycled row's tag already holds them.
            if(rowView==null)
            {
                // The view is not inflated yet
                rowView=inflater.inflate(layoutResId,
                        null);
                // Set up the view holder
                viewHolder=new ContactViewHolder();
                viewHolder.nameView=(TextView)rowView.findViewById(R.id.textview_contacts_name);
                viewHolder.photoView=(CircleImageView)rowView.findViewById(R.id.imageview_contacts_photo);
                viewHolder.phoneView=(TextView)rowView.findViewById(R.id.textview_contacts_phone);

                // Save the view holder in the tag
                rowView.setTag(viewHolder);
            }
            else
            {
                viewHolder=(ContactViewHolder)rowView.getTag();
            }

            ContactInfo contact=getContact(pos);
            String contactName=contact.getName();
            // String concatenation adds the prefix even when getMobile returns null, giving
            // "Mobile: null".
            String mobile="Mobile: "+contact.getMobile();
            String photoUri=contact.getPhotoUri();
            viewHolder.nameView.setText(formatter.format(contactName));
            viewHolder.phoneView.setText(mobile);

            // A null or empty photo URI falls back to the bundled drawable, which also replaces
            // any image left on a recycled row.
            if(!TextUtils.isEmpty(photoUri))
            {
                viewHolder.photoView.setImageURI(Uri.parse(photoUri));
            }
            else
            {
                viewHolder.photoView.
                                    setImageDrawable(context.getResources().
                                            getDrawable(R.drawable.one));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            AppLogger.logError(TAG,
                    String.format("Cannot binding the contact data to holder view: %s",
                            ex));
        }

        return rowView;
    }
}
