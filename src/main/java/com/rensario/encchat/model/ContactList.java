/*
 * Holds ContactRecord entries as a list that Gson can turn into JSON and back, and converts each
 * record in order into a ContactBackup, with the given Context, to build a BackupList.
 */
package com.rensario.encchat.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ContactList extends ArrayList<ContactRecord> {

    private static final long serialVersionUID = 1L;

    public ContactList() {
    }

    public ContactList(List<ContactRecord> initial) {
        this.addAll(initial);
    }

    /**
     * Gson returns null for null or empty input, so this can give null rather than an empty list.
     */
    public static ContactList fromJson(String encoded) {
        Gson gson = new Gson();
        return gson.fromJson(encoded, ContactList.class);
    }

    /**
     * Mirrors BackupList.toContacts: one backup per record, in the same order.
     */
    public BackupList toBackupList(Context context) {
        BackupList backups = new BackupList();
        for (int i = 0; i < this.size(); i++) {
            ContactRecord c = this.get(i);
            backups.add(c.toContactBackup(context));
        }
        return backups;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
