/*
 * Lists contacts with a checkbox for picking group members, using each Contact's starred flag as
 * its selection state. toggleSelection flips the flag, keeps a running count and refreshes the
 * list. Once an optional limit is reached, it refuses to add more. getSelectedIds and
 * getSelectedNames scan allItems for starred contacts, while selectedCount is changed only by
 * toggleSelection.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.emoji.ContactNameFormatter;

import java.util.ArrayList;

public class GroupSelectionAdapter extends BaseContactAdapter
{
	private final String tag = GroupSelectionAdapter.class.getSimpleName();

	/**
	 * -1 or below means no limit.
	 */
	private int selectionLimit = -1;
	private int selectedCount = 0;
	private ContactNameFormatter formatter = null;

	public GroupSelectionAdapter(Context context)
	{
		super(context, R.layout.group_selection_item);
		formatter = new ContactNameFormatter(context);
		selectedCount = 0;
	}

	@Override
	public int getCheckedCount() {
		return selectedCount;
	}

	public boolean toggleSelection(int position) {
		boolean changed = false;
		try {
			Contact contact = getDisplayedItem(position);

			// Clearing a selection is always allowed, while adding one needs no limit or a count
			// below it. For example, with limit 3 and 3 selected, a fourth contact is refused but
			// a selected one can still be cleared.
			if (selectionLimit <= -1 || selectedCount < selectionLimit || contact.isStarred()) {
				contact.setStarred(!contact.isStarred());
				if (contact.isStarred()) {
					selectedCount++;
				} else {
					selectedCount--;
				}
				notifyDataSetChanged();
				changed = true;
			} else {
				changed = false;
			}
		} catch(Exception e) {
			// Any exception is logged and the method returns false.
			AppLogger.logException(tag,e);
		}
		return changed;
	}

	public void setSelectionLimit(int limit) {
		this.selectionLimit = limit;
	}

	/**
	 * Collects the status note of each starred contact, skipping null or empty notes, so this list
	 * can be shorter than getSelectedIds.
	 */
	public ArrayList<String> getSelectedNames() {
		ArrayList<String> result = new ArrayList<String>();
		if (allItems != null) {
			for (Contact contact : allItems) {
				if (contact.isStarred()) {
					String name = contact.getStatusNote();
					if (!TextUtils.isEmpty(name)) {
						result.add(name);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Adds one id per starred contact in allItems order, even when the id is empty.
	 */
	public ArrayList<String> getSelectedIds() {
		ArrayList<String> result = new ArrayList<String>();
		if (allItems != null) {
			for (Contact contact : allItems) {
				if (contact.isStarred()) {
					String id = contact.getContactId();
					result.add(id);
				}
			}
		}
		return result;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		ItemViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.group_selection_item, parent, false);
			holder = new ItemViewHolder();
			holder.photo = (ImageView) currentView.findViewById(R.id.contactImageIV);
			holder.name = (TextView) currentView.findViewById(R.id.contact_name);
			holder.statusMessage = (TextView) currentView.findViewById(R.id.status_msg);
			holder.checkBox = (ImageView) currentView.findViewById(R.id.checkBox1);
			currentView.setTag(holder);
		} else {
			holder = (ItemViewHolder) currentView.getTag();
		}

		//clear view
		holder.photo.setTag(null);

		Contact contact = getDisplayedItem(position);


		// The name line shows the contact's number, run through the same formatter as the status
		// text.
		holder.name.setText(formatter.format(contact.getNumber()));
		holder.statusMessage.setText(formatter.format(contact.getStatusMessageOrDefault()));

		holder.checkBox.setImageResource(contact.isStarred() ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
		AvatarImageLoader.getInstance(context).displayContactAvatar(contact, holder.photo);
		return currentView;
	}

}
