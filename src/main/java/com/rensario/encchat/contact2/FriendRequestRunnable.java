/*
 * Background job that asks HttpIdentityExchangeHelper to send an SMS friend request to one phone
 * number, then records the outcome. On success it adds one to the fragment's failedCount. For each
 * contact in the list it then stores the contact and an SMS request in ContactDatabase, marks it
 * SMS_REQUEST, sets its id and timestamp, and hands it to ContactManager. On error it logs the
 * status code and may call finishIfDone.
 */
package com.rensario.encchat.contact2;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;

import java.util.ArrayList;
import java.util.Iterator;

class FriendRequestRunnable implements Runnable
{
    final ArrayList contacts;
    final AddContactFragment owner;
    final String phoneNumber;

    FriendRequestRunnable(AddContactFragment fragment, String number, ArrayList contactList)
    {
        owner = fragment;
        phoneNumber = number;
        contacts = contactList;
    }

    public void run()
    {
        JsonResultHandler jsonResultHndler = new HttpIdentityExchangeHelper().sendSmsRequest(owner.activity, phoneNumber);
        Logger.getInstance().logDebug("AddContactFragment", "FRIEND_REQUEST_SMS", "Begin:request to:" + phoneNumber, "MASKINGID", AppSettings.getActivationKey());
        if (!jsonResultHndler.hasError())
        {
            // Incremented once per successful request, not once per contact.
            owner.failedCount.addAndGet(1);
            Object contactIterator = contacts.iterator();
            // The loop leaves only through the return when the iterator runs dry, so an empty list
            // stores and sends nothing.
            while(true)
            {
                Contact contact;
                String name;
                String number;
                                if (!((Iterator)contactIterator).hasNext())
                                {
                    return;
                }
                        contact = (Contact)((Iterator<Contact>)contactIterator).next();
                        // name holds the formatted number; it keys the SMS request row and becomes
                        // the contact id below.
                        name = contact.getFormattedNumber();
                        number = contact.getNumber();
                        Logger.getInstance().logDebug("AddContactFragment", "FRIEND_REQUEST_SMS", "Success", "MASKINGID", AppSettings.getActivationKey());
                        AppLogger.logInfo("AddContactFragment", "Send SMS request to: " + number + ":" + name);
                        // The database rows are written before the state change and before
                        // ContactManager receives the contact.
                        ContactDatabase.getInstance(owner.activity).upsertContact(name, number);
                        ContactDatabase.getInstance(owner.activity).saveKryptoRequest("SMS", name);
                        contact.setState(ContactState.SMS_REQUEST);
                        // Contacts with equal formatted numbers get equal ids.
                        contact.setContactId(contact.getFormattedNumber());
                        contact.updateTimestamp();
                        ContactManager.getInstance().sendFriendRequest(contact);
            }
        } else {

            // finishIfDone is tried only while completedCount is still zero; otherwise the failure
            // is just logged.
            if (0 == owner.completedCount.get() )
                owner.finishIfDone();
            Logger.getInstance().logInfo("AddContactFragment", "FRIEND_REQUEST_SMS", "Failed:reason:" + jsonResultHndler.getStatusCode() ,"MASKINGID", AppSettings.getActivationKey() );
        }
    }
}
