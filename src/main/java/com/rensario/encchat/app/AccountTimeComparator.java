package com.rensario.encchat.app;

import com.rensario.encchat.model.contact.Contact;

import java.util.Comparator;

class AccountTimeComparator implements Comparator {
    private final ContactsRequest request;
    private final boolean ascending;

    AccountTimeComparator(ContactsRequest request, boolean ascending) {
        this.request = request;
        this.ascending = ascending;
    }

    /**
     * Orders contacts by getLastUpdated(). Example: with ascending true, times 1000 and 3000 give
     * a positive result, so the later contact sorts first.
     */
    public int compareByTime(Contact o1, Contact o2) {
        final long lastModified1 = o1.getLastUpdated();
        final long lastModified2 = o2.getLastUpdated();
        if (ascending) {
            return Long.compare(lastModified2, lastModified1);
        } else {
            return Long.compare(lastModified1, lastModified2);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTime((Contact) o1, (Contact) o2);
    }
}
