package com.rensario.encchat.app;

import android.content.Context;

import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;

/**
 * The friend state of a JID as the contact list holds it: friend, request sent (pending), request
 * received (new request). Adding or updating a friend the server lists approves it in the list.
 */
public class FriendStore {

	public static boolean isFriend(Context context, String jid) {
		return ContactManager.getInstance().isFriend(jid);
	}

	public static boolean isRequestSent(Context context, String jid) {
		return ContactManager.getInstance().getOrCreateContact(context, jid).getState() == ContactState.PENDING;
	}

	public static boolean isRequestReceived(Context context, String jid) {
		return ContactManager.getInstance().getOrCreateContact(context, jid).getState() == ContactState.NEW_REQUEST;
	}

	public static void addFriend(Context context, String name, String jid) {
		ContactManager.getInstance().approveFriend(ContactManager.getInstance().getOrCreateContact(context, jid));
	}

	public static void updateFriend(Context context, String name, String jid) {
		addFriend(context, name, jid);
	}
}
