package com.rensario.encchat.main;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class FriendLongClickListener implements AdapterView.OnItemLongClickListener {
    final ContactsFragment f;

    FriendLongClickListener(ContactsFragment f) {
        this.f = f;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Contact c = f.contactsAdapter.getDisplayedItem(position);
        // Returns false when the activity is gone, leaving the long press unconsumed. The true
        // below consumes it.
        if (!Validator.isActivityAlive(f.activity)) {
            return false;
        }
        ContactNameFormatter cFormatter = new ContactNameFormatter(f.activity.getApplicationContext());
        StatusDialogBuilder dialog = new StatusDialogBuilder(StatusDialogBuilder.TYPE_WARNING, f.getSherlockActivity());
        // No space is put between the delete_friend text and the number.
        dialog.setMessage(cFormatter.format(f.getString(R.string.delete_friend) + c.getNumber() + "?"));
        // The contact is fixed at long-press time and handed to the confirm listener.
        dialog.setPositiveButton(f.getResources().getString(R.string.btnDelete), new DeleteFriendConfirmListener(this, c));
        dialog.setNegativeButton(f.getResources().getString(R.string.btnCancel), new CancelDeleteListener(this));
        dialog.show();
        return true;
    }
}
