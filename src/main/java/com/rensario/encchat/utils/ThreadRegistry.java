/*
 * Lazily creates one LooperThread per ThreadKey and hands out the same instance on every later
 * request for that key; nothing here stops or removes a thread.
 */
package com.rensario.encchat.utils;

import android.support.annotation.NonNull;

import java.util.HashMap;

public class ThreadRegistry {

    private static HashMap<ThreadKey, LooperThread> threads = null;
    private static final Object LOCK = new Object();

    /**
     * The method is synchronized on the class, so the lookup and the put happen atomically. Two
     * calls with OUT_XMPP return the same thread, named "OUT_XMPP".
     */
    public static synchronized LooperThread getThread(@NonNull ThreadKey key) {
        if (threads == null) {
            synchronized (LOCK) {
                if (threads == null) {
                    threads = new HashMap<>();
                }
            }
        }
        LooperThread thread = threads.get(key);
        if (thread == null) {
            thread = new LooperThread(key.toString());
            threads.put(key, thread);
        }
        return thread;
    }
}
