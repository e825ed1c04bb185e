/*
 * Shows contact requests, choosing the row layout from the RequestType given at construction.
 * NEW_REQUESTS rows have approve and deny buttons, which reach the ContactRequestListener through
 * ApproveClickListener and DenyClickListener, and a background tinted by read state. Other request
 * types show only a name and an avatar. A contact in the OTHER state has its row content replaced
 * by an unavailable panel. Binding a NEW_REQUESTS row has a side effect: an unread request is
 * marked read in ContactDatabase.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.RequestType;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;

public class ContactRequestAdapter extends BaseContactAdapter
{
    ContactRequestListener requestListener;
    private RequestType requestType;
    private ContactNameFormatter formatter;

    public ContactRequestAdapter(RequestType requestType,
                                 Context context)
    {
        super(context,
                R.layout.activity_contacts_requests);
        this.requestType=requestType;
        // Replaces the inflater that the base constructor built from the application context with
        // one from the given context.
        inflater=(LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        formatter=new ContactNameFormatter(context);
    }

    /**
     * The read flag is checked before it is written, so an unread request shows the unread colour
     * on this bind and the read colour on every later bind of the same contact.
     */
    private void applyReadState(String contactId,
                                RelativeLayout layout)
    {
        int colVal;

        if(DbFacade.isReadByJid(context,
                contactId))
        {
            colVal=context.getResources().
                                         getColor(R.color.contact_request_item_read);
        }
        else
        {
            colVal=
                   context.getResources().getColor(R.color.contact_request_item_unread);
            ContactDatabase.getInstance(context).markRequestRead(contactId);
        }

        layout.setBackgroundColor(colVal);
    }

    public void setRequestListener(ContactRequestListener listener)
    {
        this.requestListener=listener;
    }

    @Override
    public View getView(int i,
                        View view,
                        ViewGroup viewGroup)
    {
        View rowView=view;

        ContactRequestViewHolder holder=null;
        // requestType is set only in the constructor, so a recycled row always has the layout and
        // holder fields that this branch filled.
        if(rowView==null)
        {
            holder=new ContactRequestViewHolder(this);

            if(requestType==RequestType.NEW_REQUESTS)
            {
                rowView=inflater.inflate(
                        R.layout.activity_contacts_requests,
                        null);
                holder.nameView=(TextView)rowView.
                                                 findViewById(R.id.textview_newrequest_name);
                holder.photoView=(ImageView)rowView.
                                                   findViewById(R.id.imageview_profile);
                holder.approveButton=(Button)rowView.
                                                    findViewById(R.id.button_approve);
                holder.denyButton=
                                 (Button)rowView.findViewById(R.id.button_deny);
                holder.backgroundLayout=(RelativeLayout)rowView.
                                                               findViewById(R.id.backlayout);
            }
            else
            {
                rowView=inflater.inflate(
                        R.layout.activity_contacts_requests1,
                        null);
                holder.nameView=(TextView)rowView.
                                                 findViewById(R.id.textview_newrequest_name);
                holder.photoView=(ImageView)rowView.
                                                   findViewById(R.id.imageview_profile);
            }
            rowView.setTag(holder);
        }
        else
        {
            holder=(ContactRequestViewHolder)view.getTag();
        }

        // Clears any tag a previous bind left on the photo view before the avatar loader receives
        // it.
        holder.photoView.setTag(null);
        // The index points into displayedItems, the filtered subset, not allItems.
        Contact contact=getDisplayedItem(i);
        if(contact.getState()==ContactState.OTHER)
        {
            View lrRequestContent=rowView.findViewById(R.id.rl_request_content);
            // Both panels are looked up and null-checked because this branch runs for either
            // layout.
            if(lrRequestContent!=null)
                lrRequestContent.setVisibility(View.GONE);
            View lrUnavailableRequest=rowView.findViewById(R.id.lr_unavailable_request);
            if(lrUnavailableRequest!=null)
                lrUnavailableRequest.setVisibility(View.VISIBLE);
            // backgroundLayout is set only for NEW_REQUESTS rows, so it is null here for other
            // types.
            if(holder.backgroundLayout!=null)
            {
                holder.backgroundLayout.setBackgroundColor(context.getResources().
                        getColor(R.color.contact_request_item_unread));
            }
        }
        else
        {
            holder.nameView.setText(formatter.format(contact.getNumber()));
            AvatarImageLoader.getInstance(context).
                                                  displayContactAvatar(contact,
                                                  holder.photoView);

            // Shows the content panel and hides the unavailable one, undoing what the OTHER branch
            // may have done to this recycled row.
            if(requestType==RequestType.NEW_REQUESTS)
            {
                rowView.findViewById(R.id.rl_request_content).setVisibility(
                        View.VISIBLE);
                rowView.findViewById(R.id.lr_unavailable_request).setVisibility(
                        View.GONE);
                applyReadState(contact.getContactId(),
                        holder.backgroundLayout);

                // setup handler
                holder.approveButton.setOnClickListener(new ApproveClickListener(
                        this,
                        contact));
                // Approve and deny listeners are rebuilt on every bind, so a tap reports the
                // contact now shown in the row and not the one the row was first built for.
                holder.denyButton.setOnClickListener(new DenyClickListener(
                        this,
                        contact));
            }
        }

        return rowView;
    }
}
