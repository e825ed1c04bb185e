/*
 * MucContactsAdapter tied to MUCInfoScreen, so removing a contact also updates the screen's member
 * data before the list redraws.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;

import app.chat.GroupConversation;

import com.rensario.encchat.adapters.MucContactsAdapter;

import java.util.ArrayList;

class MemberListAdapter extends MucContactsAdapter {
    final MUCInfoScreen screen;

    MemberListAdapter(MUCInfoScreen screen, Activity activity, ArrayList list, GroupConversation conversation) {
        super(activity, list, conversation);
        this.screen = screen;
    }

    @Override
    public void onItemsChanged() {
        this.notifyDataSetChanged();
    }

    @Override
    public void removeContact(int position) {
        // The base adapter removes the row first, then the screen drops the member at the same
        // position, and only then is the list redrawn.
        super.removeContact(position);
        this.screen.removeMember(position);
        this.onItemsChanged();
    }
}
