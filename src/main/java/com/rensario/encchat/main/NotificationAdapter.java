/*
 * Binds the notification fragment's list of ActionItem entries to list rows, each an avatar and a
 * text line held in a ViewHolder. getView fills the text and avatar by the item's mode and
 * attaches a click listener to promo and expiry rows. styleItem then sets the colours and avatar
 * shape, and any row whose text ends up blank is hidden. Promo rows are matched against the
 * fragment's promos list, and the fragment's hasPromo flag greys out ordinary rows.
 */
package com.rensario.encchat.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.notification.ActionType;
import com.rensario.encchat.emoji.ContactNameFormatter;

import java.util.ArrayList;
import java.util.Map;

import enc.dallas.krypto.promo.PromoCampaign;

class NotificationAdapter extends BaseAdapter {
    Context context;
    /**
     * The same list object the fragment holds, so a row the fragment removes disappears here after
     * notifyDataSetChanged.
     */
    ArrayList<ActionItem> notifications;
    private LayoutInflater inflater = null;
    private ContactNameFormatter textFormatter;
    final NotificationFragment fragment;

    public NotificationAdapter(NotificationFragment fragment, Context context, ArrayList<ActionItem> arrayList) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.notifications = arrayList;
        this.textFormatter = new ContactNameFormatter(context);
        inflater = (LayoutInflater) this.fragment.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Searches the fragment's promos in order by campaign id. When none matches it returns
     * PromoCampaign.EMPTY rather than null, so getView can always read a title and the click
     * listener always has a campaign.
     */
    private PromoCampaign findPromo(int promoId) {
        for (PromoCampaign item : fragment.promos)
            if (item.getCampaignId() == promoId) return item;

        return PromoCampaign.EMPTY;
    }

    /**
     * Promo and expiry rows always get the launcher icon in a square frame and the active colours.
     * Every other mode keeps a circular avatar and uses the disabled colours while the fragment's
     * hasPromo flag is true, and the active colours otherwise.
     */
    private void styleItem(ActionType mode, ViewHolder holder, View rowView){
        switch (mode){
            case PROMO_EVENT:
            case EXPIRE_DATE: {
                holder.avatar.setImageCircleEnabled(false);
                holder.avatar.setImageResource(R.drawable.ic_launcher);
                holder.text.setTextColor(fragment.getResources().getColor(R.color.notification_foregroud_active));
                rowView.setBackgroundColor(fragment.getResources().getColor(R.color.contact_request_item_unread));

            }
                break;
            default:{
                holder.avatar.setImageCircleEnabled(true);
                if (this.fragment.hasPromo) {
                    holder.text.setTextColor(fragment.getResources().getColor(R.color.notification_foregroud_disable));
                    rowView.setBackgroundColor(fragment.getResources().getColor(R.color.notification_backgroud_disable));
                } else {
                    holder.text.setTextColor(fragment.getResources().getColor(R.color.notification_foregroud_active));
                    rowView.setBackgroundColor(fragment.getResources().getColor(R.color.contact_request_item_unread));
                }
            }
        }
    }

    private void loadImage(String jid, ImageView imgAvatar) {
        //load avatar
        AvatarImageLoader.getInstance(context).displayJid(jid, imgAvatar);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ActionItem action = notifications.get(position);
        ViewHolder holder;
        // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
        // convertView is null.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.activity_notification_item, null);
            holder = new ViewHolder(this);
            holder.avatar = (CircleImageView) rowView.findViewById(R.id.image_cirlce);
            holder.text = (TextView) rowView.findViewById(R.id.content);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // A recycled row may still carry the listener of an earlier promo or expiry row, so it is
        // cleared on every bind; setting a listener below makes the row clickable again.
        rowView.setOnClickListener(null);
        rowView.setClickable(false);
        switch (action.getMode()) {
            case FRIEND_REQUEST: {
                String jid = action.getJid();
                // The sender's name comes from the contact database row for this jid, under
                // DISPLAY_NAME, and is put in front of the friend-request text.
                Map<String, String> rs = DbFacade.getContactByJidNormalized(context, jid);
                String name = (String) rs.get("DISPLAY_NAME");
                String content = name + fragment.getString(R.string.contact_sent_you_friend_request);
                holder.text.setText(textFormatter.format(content));
                loadImage(action.getJid(), holder.avatar);
            }
            break;
            case DELETE_FRIEND: {
                String name = action.getName();
                String content = name + fragment.getResources().getString(R.string.contact_has_removed_you);
                holder.text.setText(textFormatter.format(content));
                loadImage(action.getJid(), holder.avatar);
            }
            break;
            case PROMO_EVENT: {
                // If the promo id no longer matches a campaign, EMPTY is used; an empty title
                // falls back to the generic promo_notification string.
                final PromoCampaign promo = findPromo(action.getPromoEventId());
                String text = promo.getTitle();
                if (text.isEmpty()) text = this.fragment.activity.getString(R.string.promo_notification);
                holder.text.setText(text);
                holder.avatar.setImageResource(R.drawable.ic_launcher);
                rowView.setOnClickListener(new PromoClickListener(this, promo));
            }
            break;
            case EXPIRE_DATE: {
                String name = action.getName();
                holder.text.setText(textFormatter.format(name));
                loadImage(action.getJid(), holder.avatar);
                rowView.setOnClickListener(new PaymentClickListener(this));
            }
            break;
            // Unknown modes get blank text, which hides the row below.
            default:
                holder.text.setText("");
                break;
        }
        // Runs after the content switch, so its avatar and colours override what the cases set.
        styleItem(action.getMode(), holder,rowView);
        // Rows holding only whitespace are collapsed with GONE. VISIBLE is set back explicitly
        // because a recycled row may have been hidden before.
        if (holder.text.getText().toString().trim().equals("")) {
            rowView.setVisibility(View.GONE);
        } else {
            rowView.setVisibility(View.VISIBLE);
        }
        return rowView;
    }
}
