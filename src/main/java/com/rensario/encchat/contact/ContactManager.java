/*
 * Keeps one shared in-memory list of chat contacts loaded from ContactDatabase, answers lookups
 * and filtered views over it, and turns contact events into ContactUpdate messages sent to
 * listeners through notifyListeners. A lazily created singleton fills the static list on
 * construction via reload, which also stamps pending requests. Every read or write of the list
 * goes through contactsLock, except contains and getAllContacts. Lookups match ids, formatted
 * numbers or internal ids without regard to case, and insertions keep the list ordered by
 * upper-cased number. terminateFriendship chains database updates, conversation removal, a
 * TERMINATED broadcast and notification cleanup in a fixed order.
 */
package com.rensario.encchat.contact;

import android.content.Context;
import android.text.TextUtils;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JidDisplayNameResolver;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model.contact.ContactStatus;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.notification.ActionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactManager extends ListenerBroadcaster {
    private static final String TAG = ContactManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked test in getInstance never sees a half-built manager.
     */
    private static volatile ContactManager instance;
    /**
     * Static, so the list outlives resetInstance; the next getInstance builds a new manager whose
     * constructor clears and refills this same list.
     */
    private static final ArrayList<Contact> contacts = new ArrayList<Contact>();
    private static final Object contactsLock = new Object();

    private ContactManager() {
        // reload takes contactsLock again; Java monitors are re-entrant, so the nested lock does
        // not block.
        synchronized (contactsLock) {
            reload();
        }
    }

    public static ContactManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // class lock, stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    /**
     * Used for list-wide events such as SYNC_CONTACT and RESET, which carry a null contact.
     */
    private ContactUpdate buildRequest(ContactUpdateType type) {
        return buildRequest(null, type);
    }

    private ContactUpdate buildRequest(Contact contact, ContactUpdateType type) {
        ContactUpdate contactUpdate = new ContactUpdate();
        contactUpdate.setType(type);
        contactUpdate.setContact(contact);
        return contactUpdate;
    }

    /**
     * Only drops the reference. The static contacts list keeps its entries until a new instance
     * reloads it.
     */
    public static void resetInstance() {
        instance = null;
    }

    // Gives pending/request contacts consecutive timestamps in stored order
    private void stampPendingRequests() {
        final ContactDatabase helper = ContactDatabase
                .getInstance(KryptoApplication.getInstance());
        final ArrayList<String> requestJids = helper.getRequestJids();
        // Subtracting the count keeps every stamp before now and in stored order. With 3 request
        // ids at time 1000, they get 997, 998 and 999.
        final long base = System.currentTimeMillis() - requestJids.size();
        for (int i = 0; i < requestJids.size(); i++) {
            Contact contact = findById(requestJids.get(i));
            if (contact != null) {
                // The index still advances when a lookup fails, so a missing contact leaves a gap
                // rather than shifting the later stamps.
                contact.setLastUpdated(base + i);
            } else {
                AppLogger.logError(TAG, "addTimeStampForPendingAndRequest: contact not found: "
                        + requestJids.get(i));
            }
        }
    }

    /**
     * Caller must hold contactsLock. The contact goes before the first entry whose upper-cased
     * number is strictly greater, so entries with equal keys stay in arrival order. With numbers
     * [A, C], inserting B lands at index 1.
     */
    private void insertSorted(Contact contact) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getNumber().toUpperCase()
                    .compareTo(contact.getNumber().toUpperCase()) > 0) {
                contacts.add(i, contact);
                return;
            }
        }
        contacts.add(contact);
    }

    /**
     * Skips the contact itself by identity, so the result is where it belongs among the other
     * entries, counted in the full list. The result is the size when nothing is greater.
     */
    private int findInsertIndex(Contact contact) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contact == contacts.get(i)) {
                continue;
            }
            if (contacts.get(i).getNumber().toUpperCase()
                    .compareTo(contact.getNumber().toUpperCase()) > 0) {
                return i;
            }
        }
        return contacts.size();
    }

    /**
     * Phone-only and terminated contacts are the ones getUnlistedContacts returns.
     */
    public boolean isExcluded(Contact contact) {
        return contact.getState() == ContactState.PHONE_CONTACT
                || contact.getStatus() == ContactStatus.TERMINATED;
    }

    public Contact getOrCreateContact(Context context, String from) {
        Contact contact = findById(from);
        // A contact made here is not added to the shared list; callers must insert it themselves
        // if it should be found later.
        if (contact == null) {
            contact = new Contact(from, new JidDisplayNameResolver(context).getDisplayName(from,
                    true), "", "");
        }
        return contact;
    }

    public ArrayList<Contact> getContactsOfType(ContactState state) {
        return getContactsOfType(state, false);
    }

    public ArrayList<Contact> getContactsOfType(ContactState state, boolean includesynced) {
        synchronized (contactsLock) {
            ArrayList<Contact> results = new ArrayList<Contact>();
            // Both branches drop terminated contacts. Only the false branch also drops synced
            // ones.
            if (includesynced) {
                for (Contact contact : contacts) {
                    if ((contact.getState() == state)
                            && (contact.getStatus() != ContactStatus.TERMINATED))
                        results.add(contact);
                }
            } else {
                for (Contact contact : contacts) {
                    if ((contact.getState() == state) && !contact.isSynced()
                            && (contact.getStatus() != ContactStatus.TERMINATED))
                        results.add(contact);
                }
            }
            return results;
        }
    }

    public void addListener(Contact contact) {
        synchronized (contactsLock) {
            // Uses Contact.equals, so a duplicate is skipped and never inserted twice.
            if (!contacts.contains(contact)) {
                insertSorted(contact);
            }
        }
    }

    public void removeFriendRequestNotifications(String jid, ActionType actionType) {
        AppPreferences preferences = AppPreferences.initInstance(KryptoApplication.getInstance());
        ArrayList<ActionItem> notifications = preferences.getObjectList("Notification");
        ArrayList<ActionItem> toRemove = new ArrayList<ActionItem>();
        // Nothing is saved or broadcast when no list is stored.
        if (notifications != null) {
            for (int i = 0; i < notifications.size(); i++) {
                ActionItem notification = notifications.get(i);
                // Only FRIEND_REQUEST items for this exact jid are matched; the comparison is
                // case-sensitive, unlike findById.
                if (notification.getJid().equals(jid)
                        && notification.getMode() == ActionType.FRIEND_REQUEST) {
                    toRemove.add(notification);
                }
            }
            // removeAll returns true only if something was removed, so the preference write and
            // the refresh broadcast happen only on change.
            if (notifications.removeAll(toRemove)) {
                preferences.saveObjectList("Notification", notifications);
                LocalBroadcastHelper.getInstance().sendBroadcast(KryptoApplication.getInstance(),
                        MainActivity.XMPP_REFRESH_ACTION, null);
            }
        }
    }

    /**
     * Does nothing unless name is non-blank, the contact is loaded and profilename matches its
     * formatted number.
     */
    public void terminateFriendship(String name, String profilename) {
        if (Validator.isNotBlank(name)) {
            Contact contact = findById(name);
            if (contact != null) {
                if (Validator.equals(profilename, contact.getFormattedNumber())) {
                    // A blocked-list entry is removed only for synced contacts.
                    if (contact.isSynced()) {
                        ContactDatabase.getInstance(KryptoApplication.getInstance())
                                .removeBlocked(contact.getContactId());
                    }

                    ConversationListManager.getInstance().removeConversation(
                            ConversationListManager.getInstance().findConversationById(name));
                    // Listeners get the TERMINATED update before the contact's status and state
                    // below are changed.
                    terminate(contact);
                    final boolean deleted = ContactDatabase.getInstance(
                            KryptoApplication.getInstance()).deleteRequest(contact.getContactId());
                    final AppPreferences prefs = AppPreferences.getInstance();
                    // The contactOk counter drops only when a request row was actually deleted, so
                    // repeated calls do not decrement it twice.
                    if (deleted)
                        prefs.setContactOk(prefs.getContactOk() - 1);
                    contact.setStatus(ContactStatus.TERMINATED);
                    contact.setInternalId("");
                    // The contact stays in the list but, once TERMINATED, is filtered out of
                    // getContactsOfType and getActiveFriends. It is kept as a phone contact only
                    // if it still has a phone number.
                    if (Validator.isNotBlank(contact.getPhoneNumber())) {
                        contact.setState(ContactState.PHONE_CONTACT);
                    } else {
                        contact.setState(ContactState.OTHER);
                    }
                    contact.saveInDatabase();
                    // Broadcasts RESET after the change is saved, so listeners rebuild from the
                    // updated contact.
                    reset();
                    removeFriendRequestNotifications(name, ActionType.FRIEND_REQUEST);
                }
            }
        }
    }

    public void updateContactValue(String name, String phoneNumber, String profile) {
        // findByPhone matches the formatted number ignoring case; with no match nothing changes.
        Contact contact = findByPhone(phoneNumber);
        if (contact != null)
            contact.changeContactId(name, profile);
    }

    /**
     * Matches the formatted number exactly, case included, scanning from the end. Only the last match
     * is removed.
     */
    public boolean removeByPhone(String profilename) {
        synchronized (contactsLock) {
            for (int i = contacts.size() - 1; i >= 0; i--) {
                // Only the in-memory list changes; neither the database nor the listeners are
                // touched.
                if (contacts.get(i).getFormattedNumber().equals(profilename)) {
                    contacts.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    // Moves the contact to its sorted position within the list
    public void removeListener(Contact contact) {
        synchronized (contactsLock) {
            int index = findInsertIndex(contact);
            int oldIndex = contacts.indexOf(contact);
            // Nothing moves when the contact is not in the list.
            if (index >= 0 && oldIndex >= 0 && index != oldIndex) {
                if (index < oldIndex) {
                    // Moving left: rotating the span from the target to the old slot by one brings
                    // the contact from its old slot to the target.
                    Collections.rotate(contacts.subList(index, oldIndex + 1), 1);
                } else {
                    // Moving right: index points at the first greater entry, so the contact
                    // belongs just before it. With [Z, A, C] and Z renumbered to B, index is 2 and
                    // oldIndex is 0, and rotating [Z, A] gives [A, Z, C].
                    Collections.rotate(contacts.subList(oldIndex, index), -1);
                }
            }
        }
    }

    public boolean isFriend(String username) {
        Contact contact = findById(username);
        // Only a synced contact counts as a friend; a loaded but unsynced contact does not.
        if ((contact != null) && contact.isSynced()) {
            return true;
        } else {
            return false;
        }
    }

    public Contact findById(String id) {
        // A null or empty id returns null without locking. Otherwise the first contact whose id
        // matches ignoring case is returned.
        if (!TextUtils.isEmpty(id)) {
            synchronized (contactsLock) {
                for (Contact contact : contacts) {
                    if (contact.getContactId().equalsIgnoreCase(id)) {
                        return contact;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clearing, refilling and stamping all happen under contactsLock, so the other locked readers never
     * see a half-loaded list. Stamping must come after the refill because it looks contacts up
     * with findById.
     */
    public void reload() {
        synchronized (contactsLock) {
            contacts.clear();
            contacts.addAll(ContactDatabase.getInstance(KryptoApplication.getInstance())
                    .getContactsWithRequests());
            stampPendingRequests();
        }
    }

    public boolean contains(Contact otherContact) {
        // Uses Contact.equals, the same test addListener uses to skip duplicates.
        return contacts.contains(otherContact);
    }

    public Contact findByUsername(String username) {
        synchronized (contactsLock) {
            for (Contact contact : contacts) {
                // Compared against the internal id, which terminateFriendship clears.
                if (username.equalsIgnoreCase(contact.getInternalId())) {
                    return contact;
                }
            }
        }
        return null;
    }

    public ArrayList<Contact> getApprovedContacts() {
        // contactsLock is re-entrant, so the nested lock in getContactsOfType does not block. Only
        // unsynced approved contacts are returned.
        synchronized (contactsLock) {
            return getContactsOfType(ContactState.APPROVED);
        }
    }

    public void sendFriendRequest(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.SEND_FRIEND_REQUEST));
    }

    /**
     * Matches the formatted number, ignoring case.
     */
    public Contact findByPhone(String contactName) {
        if (!TextUtils.isEmpty(contactName)) {
            synchronized (contactsLock) {
                for (Contact contact : contacts) {
                    if (contactName.equalsIgnoreCase(contact.getFormattedNumber())) {
                        return contact;
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<Contact> getPendingContacts() {
        synchronized (contactsLock) {
            ArrayList<Contact> contactlist = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                // Includes synced and terminated contacts alike; only the state is tested.
                if ((contact.getState() == ContactState.PENDING)
                        || (contact.getState() == ContactState.SMS_REQUEST)) {
                    contactlist.add(contact);
                }
            }
            return contactlist;
        }
    }

    public void receiveFriendRequest(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.RECEIVE_FRIEND_REQUEST));
    }

    public List<Contact> getUnlistedContacts() {
        synchronized (contactsLock) {
            List<Contact> removecontacts = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                // Collects, but does not remove, the contacts isExcluded matches.
                if (isExcluded(contact)) {
                    removecontacts.add(contact);
                }
            }
            return removecontacts;
        }
    }

    public void deletePendingForApproval(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.DELETE_PENDING_FOR_APPROVAL));
    }

    public void deleteContactById(String contactId) {
        final Contact contact = findById(contactId);
        if (contact != null) {
            // Does not remove the contact from the list or the database; it only hands it to
            // ContactProfileHelper.refreshContact.
            ContactProfileHelper.refreshContact(contact, KryptoApplication.getInstance());
        }
    }

    public ArrayList<Contact> getActiveFriends() {
        synchronized (contactsLock) {
            ArrayList<Contact> results = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                if (contact.isSynced() && contact.getStatus() != ContactStatus.TERMINATED) {
                    results.add(contact);
                }
            }
            return results;
        }
    }

    public void denyFriendRequest(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.DENY_FRIEND_REQUEST));
    }

    public ArrayList<Contact> getApprovedWithUsername() {
        synchronized (contactsLock) {
            ArrayList<Contact> re = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                if (contact.getState() == ContactState.APPROVED) {
                    // Needs a non-empty status note and no sync, on top of the APPROVED state.
                    if (!TextUtils.isEmpty(contact.getStatusNote()) && !contact.isSynced()) {
                        re.add(contact);
                    }
                }
            }
            return re;
        }
    }

    public void cancelFriendRequest(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.FRIEND_REQUEST_CANCEL));
    }

    public ArrayList<Contact> getAllContacts() {
        // Returns the shared list itself, not a copy, so changes made by the manager show up in it
        // and changes made by callers alter the manager's data.
        return contacts;
    }

    public void approveFriend(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.APPROVE_FRIEND));
    }

    public void syncContacts() {
        notifyListeners(buildRequest(ContactUpdateType.SYNC_CONTACT));
    }

    public void updateLastSeen(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.UPDATE_LAST_SEEN));
    }

    public void reset() {
        notifyListeners(buildRequest(ContactUpdateType.RESET));
    }

    public void deleteFriend(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.DELETE_FRIEND));
    }

    public void resetContacts() {
        // Same as reset: it only broadcasts RESET and does not reload the list from the database.
        reset();
    }

    public void updateImage(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.UPDATE_IMAGE));
    }

    public void reloadContacts() {
        // Despite the wording, the list is not reloaded; only a RESET update is broadcast.
        reset();
    }

    public void updateName(Contact contact) {
        // Conversation info is refreshed before listeners hear of the new name.
        ConversationListManager.getInstance().refreshAllInfo();
        notifyListeners(buildRequest(contact, ContactUpdateType.UPDATE_NAME));
    }

    public void updateStatus(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.UPDATE_STATUS));
    }

    public void terminate(Contact contact) {
        notifyListeners(buildRequest(contact, ContactUpdateType.TERMINATED));
    }

    public void removeContact(Contact contact) {
        // The database row goes first, then the in-memory entry, and last the DELETE_FRIEND
        // broadcast, so listeners see the contact already gone.
        ContactDatabase.getInstance(KryptoApplication.getInstance()).deleteContactByJid(
                contact.getContactId());
        synchronized (contactsLock) {
            contacts.remove(contact);
        }
        deleteFriend(contact);
    }
}
