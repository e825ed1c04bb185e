/*
 * Remembers the reference ids of deleted messages in one process-wide instance backed by
 * AppPreferences under a single key. The map is read from preferences once, when the instance is
 * built, and each mark call writes the whole map back, so isDeleted answers from memory without
 * touching storage.
 */
package com.rensario.encchat.conversation;

import android.content.Context;

import com.rensario.encchat.app.AppPreferences;

import java.util.HashMap;

public class DeletedMessageStore {

    private static DeletedMessageStore instance;
    private Context context;
    /**
     * Keys and values are both the refId; only whether a key is present matters.
     */
    private HashMap<String, String> deletedMessages;

    private static final String KEY_NAME = "KEY_DELETE_MESSAGE";

    private DeletedMessageStore(Context context) {
        this.context = context;
        AppPreferences pref = AppPreferences.initInstance(this.context);
        deletedMessages = pref.getStringMap(KEY_NAME);
    }

    public static DeletedMessageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DeletedMessageStore.class) {
                if (instance == null) {
                    // The application context is kept, so the shared instance does not hold on to
                    // the caller's activity; later calls ignore their context argument.
                    instance = new DeletedMessageStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void markDeleted(String refId) {
        deletedMessages.put(refId, refId);
        AppPreferences pref = AppPreferences.initInstance(this.context);
        pref.saveStringMap(KEY_NAME, deletedMessages);
    }

    /**
     * Entries merge by key, so refIds already present stay, and the full map is saved once per
     * call rather than once per entry.
     */
    public void markAllDeleted(HashMap<String, String> map) {
        deletedMessages.putAll(map);
        AppPreferences pref = AppPreferences.initInstance(this.context);
        pref.saveStringMap(KEY_NAME, deletedMessages);
    }

    public boolean isDeleted(String refId) {
        return deletedMessages.containsKey(refId);
    }
}
