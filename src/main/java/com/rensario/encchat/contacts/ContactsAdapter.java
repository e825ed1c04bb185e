/*
 * Binds Contact objects to list rows, with app contacts first under an add-friends header and the
 * rest under an invite-by-SMS header with first-character dividers. The constructor installs an
 * AppContactCounter whose onDataChanged sets inviteHeaderPosition to countAppContacts and
 * refreshes the list, and getView reads that position to place the invite header. Selection is
 * each Contact's star flag, and toggleSelection, selectAll and limitPhoneSelection keep
 * phoneSelectedCount in step with it.
 */
package com.rensario.encchat.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.adapters.BaseContactAdapter;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.R;

import java.util.ArrayList;

/**
 * Adapter that populates the contacts list view.
 * 
 */
public class ContactsAdapter extends BaseContactAdapter {
	/**
	 * This is the row that gets the invite header. It equals the app-contact count, which is the
	 * first non-app row when app contacts are listed first: 3 app contacts on rows 0 to 2 put it
	 * on row 3.
	 */
	int inviteHeaderPosition = 0;
	/**
	 * Holds the number of starred PHONE_CONTACT entries, tracked step by step rather than
	 * recounted from the list.
	 */
	private int phoneSelectedCount = 0;

	/**
	 * Constructor.
	 * 
	 * @param contactList
	 */
	public ContactsAdapter(Context context, ArrayList<Contact> contactList) {
		super(context, R.layout.activity_contacts_add_item);
		this.displayedItems = contactList;
		listener = new AppContactCounter(this);
	}

	/**
	 * Hide the headers.
	 * 
	 * @param holder
	 */
	private void hideHeaders(ViewHolder holder) {
		holder.alphabetHeader.setVisibility(View.GONE);
		holder.appContactHeader.setVisibility(View.GONE);
		holder.phoneContactHeader.setVisibility(View.GONE);
	}

	/**
	 * Show the alphabet character.
	 * 
	 * @param holder
	 * @param currentContact
	 * @param previousContact
	 */
	private void showAlphabetLetter(ViewHolder holder, Contact currentContact,
			Contact previousContact) {
		// Compares the first character of getNumber() for this row and the row above, so both must
		// be non-empty because charAt(0) throws on an empty string. If the previous entry and the
		// current one both start with 'A', the divider is hidden; if the current one starts with
		// 'B', the divider stays visible and shows B.
		if (currentContact.getNumber().charAt(0) == previousContact.getNumber()
				.charAt(0)) {
			holder.alphabetHeader.setVisibility(View.GONE);
		} else
			holder.alphabetLetter.setText(String.valueOf(currentContact
					.getNumber().charAt(0)));
	}

	/**
	 * Count the number of app contacts.
	 * 
	 * @return The number of app contacts
	 */
	final int countAppContacts() {
		int count = 0;
		// Counts displayedItems, the list getView draws, so the result lines up with row
		// positions.
		for (Contact contact : displayedItems)
			count = contact.isAppContact() ? count + 1 : count;
		return count;
	}

	/**
	 * Count the number of phone contacts.
	 * 
	 * @return The number of phone contacts
	 */
	private int countPhoneContacts() {
		int count = 0;
		for (Contact contact : allItems)
			count = contact.getState() == ContactState.PHONE_CONTACT ? count + 1
					: count;
		return count;
	}

	/**
	 * Select/Unselect contact items.
	 * 
	 * @param pos
	 *            position in the displayed list
	 */
	public void toggleSelection(int pos) {
		Contact contact = getDisplayedItem(pos);
		if (contact.getState() == ContactState.PHONE_CONTACT) {
			if (!contact.isStarred())
				phoneSelectedCount++;
			else
				phoneSelectedCount--;
		}
		contact.setStarred(!contact.isStarred());
		notifyDataSetChanged();
	}

	/**
	 * Mark all contacts as selected/unselected.
	 * 
	 * @param select
	 *            when true, mark all the contacts as selected, when false mark
	 *            it as unselected
	 */
	public void selectAll(boolean select) {
		for (Contact c : displayedItems) {
			// Adjusts the counter for each phone contact whose star changes.
			if (c.getState() == ContactState.PHONE_CONTACT
					&& c.isStarred() != select)
				phoneSelectedCount += select ? 1 : -1;
			c.setStarred(select);
		}
	}

	/**
	 * Re-applies the current filter text.
	 */
	@Override
	public void reapplyFilter() {
		applyFilter(filterText);
	}

	/**
	 * Keeps at most 20 phone contacts selected.
	 */
	public void limitPhoneSelection() {
		if (getPhoneSelectedCount() <= 20) {
			return;
		}
		// Walks allItems rather than displayedItems, so contacts not currently displayed are
		// trimmed too, and does so while holding the shared LOCK.
		synchronized (LOCK) {
			int count = 0;
			for (Contact contact : allItems) {
				if (contact.getState() == ContactState.PHONE_CONTACT
						&& contact.isStarred()) {
					// The first 20 starred phone contacts in list order stay starred and every
					// later one is cleared. For example, with 23 starred, the last 3 lose their
					// star.
					if (count < 20)
						count++;
					else
						contact.setStarred(false);
				}
			}
			phoneSelectedCount = 20;
		}
	}

	public int getPhoneSelectedCount() {
		return phoneSelectedCount;
	}

	public int getTotalCount() {
		return getAllItemCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_contacts_add_item,
					null);
			holder = new ViewHolder(this);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textview_contacts_name);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.imageview_contacts_photo);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.textview_contacts_phone);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_contacts);
			holder.appContactHeader = convertView
					.findViewById(R.id.ll_app_contact_header);
			holder.alphabetHeader = convertView
					.findViewById(R.id.alphabet_header);
			holder.phoneContactHeader = convertView
					.findViewById(R.id.ll_phone_contact_header);
			holder.appContactHeaderText = (TextView) convertView
					.findViewById(R.id.txt_app_contact_header);
			holder.alphabetLetter = (TextView) convertView
					.findViewById(R.id.txt_alphabet);
			holder.phoneContactHeaderText = (TextView) convertView
					.findViewById(R.id.txt_phone_contact_header);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_contact_app_icon);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// A recycled row still carries state from its previous contact, so the photo tag, the
		// image and all headers are reset before binding.
		holder.photo.setTag(null);
		hideHeaders(holder);
		Contact contact = getDisplayedItem(position);
		holder.photo.setImageDrawable(null);
		holder.nameText.setText(contact.getNumber());
		if (contact.isAppContact()) {
			holder.icon.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.appContactHeader.setVisibility(View.VISIBLE);
				holder.appContactHeaderText.setText(context.getResources()
						.getString(R.string.add_friends));
			}
			holder.phoneText.setText(contact.getStatusMessageOrDefault());
			AvatarImageLoader.getInstance(context).displayContactAvatar(
					contact, holder.photo);
		} else {
			// Only the row at inviteHeaderPosition also gets the invite header and sets its
			// divider letter.
			if (position == inviteHeaderPosition) {
				holder.phoneContactHeader.setVisibility(View.VISIBLE);
				holder.phoneContactHeaderText.setText(context
						.getString(R.string.invite_friends_via_SMS));
				holder.alphabetLetter.setText(String.valueOf(contact.getNumber()
						.charAt(0)));
			} else
				holder.phoneContactHeader.setVisibility(View.GONE);
			holder.phoneText.setText("Mobile:" + contact.getNormalizedPhone());
			// The divider starts visible on every non-app row, and showAlphabetLetter below hides
			// it when the first character repeats. Row 0 has no previous contact to compare, so it
			// keeps its divider.
			holder.alphabetHeader.setVisibility(View.VISIBLE);
			holder.appContactHeader.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			if (position > 0)
				showAlphabetLetter(holder, contact,
						getDisplayedItem(position - 1));
		}
		holder.checkBox.setChecked(contact.isStarred());
		return convertView;
	}
}
