/*
 * Long-press handler on the contact list that asks before deleting a friend. It takes the contact
 * displayed at the pressed position from contactsAdapter and builds a warning dialog naming its
 * number. Delete is wired to DeleteFriendConfirmListener and Cancel to CancelDeleteListener.
 */
package com.rensario.encchat.main;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class FriendLongClickListener implements AdapterView.OnItemLongClickListener {
    final ContactsFragment fragment;

    FriendLongClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Contact contact = fragment.contactsAdapter.getDisplayedItem(position);
        if (!Validator.isActivityAlive(fragment.activity)) {
            // Returning false leaves the long press unconsumed when the activity is gone, and no
            // dialog is built against it.
            return false;
        }
        ContactNameFormatter cFormatter = new ContactNameFormatter(fragment.activity.getApplicationContext());
        StatusDialogBuilder dialog = new StatusDialogBuilder(StatusDialogBuilder.TYPE_WARNING, fragment.getSherlockActivity());
        // The message is the delete_friend text, the contact's number and "?", passed through
        // ContactNameFormatter.
        dialog.setMessage(cFormatter.format(fragment.getString(R.string.delete_friend) + contact.getNumber() + "?"));
        dialog.setPositiveButton(fragment.getResources().getString(R.string.btnDelete), new DeleteFriendConfirmListener(this, contact));
        dialog.setNegativeButton(fragment.getResources().getString(R.string.btnCancel), new CancelDeleteListener(this));
        dialog.show();
        // True marks the long press as consumed, so no normal item click follows it.
        return true;
    }
}
