package com.rensario.encchat.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;
import app.chat.GroupConversation;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An <code>Array Adapter </code> suitable to display contents of
 * <code>ArrayList </code>. Each item is inflated from layout
 * <code>R.layout.muc_contacts_selection_item</code>.
 * 
 */
public class MucContactsAdapter 
	extends ArrayAdapter<String>
{
	/**
	 * Underlying contacts list.
	 */
	private ArrayList<String> contacts;

	/**
	 * <code>Activity</code> context.
	 */
	private Activity activity;

	/**
	 * Class TAG.
	 */
	public static final String TAG = MucContactsAdapter.class.getSimpleName();
	
	/**
	 * The group's description is used as the owner's JID.
	 */
	private String ownerJid = null;
	/**
	 * Chat context.
	 */
	private ChatContext nameResolver = null;
	
	private boolean isOwner = false;
	private GroupConversation group;
	
	/**
	 * The only constructor of this class.
	 * 
	 * @param context
	 *            <code>Activity</code> context.
	 * @param contacts
	 *            list of contacts to show.
	 */
	public MucContactsAdapter(final Activity context,
			final ArrayList<String> contacts, final GroupConversation group) {
		super(context, R.layout.muc_contacts_selection_item, contacts);
		nameResolver = new ChatContext(context);
		AppLogger.logInfo("MUCAdapter","const:"+contacts.size());
		this.activity = context;
		this.contacts = contacts;
		this.group = group;
		ownerJid = this.group.getDescription();
		// Fixed at construction. Later changes to the group or to the signed-in account are not
		// picked up.
		isOwner = ownerJid.equals(ChatService.getCurrentJid());
		AppLogger.logDebug(TAG, "ownerJid: " + ownerJid);
		AppLogger.logDebug(TAG, "isOwner: " + String.valueOf(isOwner));
	}
	
	/**
	 * Placeholder for source data changes; does nothing.
	 */
	public void onItemsChanged() {
		// do nothing
	}
	
	/**
	 * Unused implementation as of now.
	 * @param position unused.
	 */
	public void removeContact(int position) {
	}
	
	/**
	 * @param members the members to set
	 */
	public void setContacts(List<String> members) {
		// The cast requires an ArrayList; any other List type throws ClassCastException.
		this.contacts = (ArrayList<String>) members;
	}
	
	@Override
	public int getCount() {
		// The row count comes from this class's own list, so setContacts changes it.
		return contacts.size();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		MucContactViewHolder holder;
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.muc_contacts_selection_item, parent, false);

			holder = new MucContactViewHolder();

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.contactImageIV);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.statusText = (TextView) convertView.findViewById(R.id.status);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.del_contact);

			convertView.setTag(holder);
		} else {
			holder = (MucContactViewHolder) convertView.getTag();
		}
		
		String currJid = contacts.get(position);
		AppLogger.logDebug(TAG, "currJid: " + currJid);
		
		String contactName = group.getGroupMember(currJid).getDisplayName();
		CharSequence displayName;
		// Names made of digits are shown raw, optionally with a sign and a decimal part, e.g.
		// "5551234" or "-12.5".
		if (contactName.matches("-?\\d+(\\.\\d+)?")) {
			// don't resolve as name resolver will wrongly override numbers
			displayName = contactName;
		} else {
			displayName = nameResolver.resolveName(contactName);
		}
		holder.nameText.setText(displayName);
		
		// Only the owner's row shows the admin label. Other rows hide it so recycled rows do not
		// keep it.
		if (ownerJid != null && currJid.equals(ownerJid)) {
			String adminLabel = this.activity.getResources().getString(R.string.chat_Admin);
			holder.statusText.setText(adminLabel);
			holder.statusText.setVisibility(View.VISIBLE);
		} else {
			holder.statusText.setVisibility(View.GONE);
		}
		
		// display remove button only to Owner
		if (isOwner && !currJid.equals(ownerJid)) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
	    
		// assign avatar
	    if (currJid.equals(ChatService.getCurrentJid())) {
	    	// set Profile Photo
			AvatarImageLoader.getInstance(activity).displayProfile(holder.avatar);
		} else {
			// set Profile Photo
			AvatarImageLoader.getInstance(activity).displayJid(currJid, holder.avatar);
		}
		 // Rebound on every bind, so a recycled row reports its current position.
		 holder.deleteButton.setOnClickListener(new RemoveContactClickListener(this, position));
		return convertView;
	}

}
