/*
 * Holds ContactBackup entries as a list that Gson can turn into JSON and back, and converts each
 * entry in order into a ContactRecord, with the given Context, to build a ContactList.
 */
package com.rensario.encchat.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BackupList extends ArrayList<ContactBackup> {

    private static final long serialVersionUID = 1L;

    public BackupList() {
        super();
    }

    public BackupList(List<ContactBackup> extra) {
        super();
        this.addAll(extra);
    }

    /**
     * Gson returns null for null or empty input, so callers can get null rather than an empty
     * list.
     */
    public static BackupList fromJson(String encoded) {
        Gson gson = new Gson();
        return gson.fromJson(encoded, BackupList.class);
    }

    /**
     * Each entry's own toContactRecord does the conversion, so the result has the same size and
     * order as this list.
     */
    public ContactList toContacts(Context context) {
        ContactList contacts = new ContactList();
        for (int i = 0; i < this.size(); i++) {
            contacts.add(this.get(i).toContactRecord(context));
        }
        return contacts;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
