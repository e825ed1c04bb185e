/*
 * Persistent queue of pending self-destruct messages, kept in memory and mirrored as a JSON array
 * string in AppPreferences. add rejects duplicate message ids and saves. remove saves after
 * removing. load appends the saved entries on start-up, and the checker iterates the live queue
 * from getQueue.
 */
package com.rensario.encchat.conversation.history;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfDestructQueue {
    private static String TAG = "SDChecker";

    private Queue<SelfDestructMessage> queue;
    private Context context;

    public SelfDestructQueue(Context context) {
        super();
        // A concurrent queue lets the checker iterate while add and remove run from other threads.
        this.queue = new ConcurrentLinkedQueue<SelfDestructMessage>();
        this.context = context;
    }

    private boolean contains(SelfDestructMessage msg) {
        Iterator<SelfDestructMessage> iterator = queue.iterator();
        while (iterator.hasNext()) {
            SelfDestructMessage next = iterator.next();
            // Ids match case-insensitively, so "AB1" and "ab1" count as the same message.
            if (next.getMsgId().equalsIgnoreCase(msg.getMsgId())) {
                return true;
            }
        }
        return false;
    }

    private void saveQueue() {
        persist();
        AppLogger.logInfo(TAG, "SDArray left: " + queue.size());
    }

    private void persist() {
        // Every change rewrites the whole list.
        AppPreferences.initInstance(context).setSdList(toJsonArray());
    }

    private String toJsonArray() {
        JSONArray array = new JSONArray();
        if (queue.size() > 0) {
            for (SelfDestructMessage msg : queue) {
                array.put(msg.toJson());
            }
        }

        return array.toString();
    }

    public void load() {
        String serializedQueue = AppPreferences.initInstance(context).getSdList();
        JSONArray jsonArr;
        try {
            // Stored text that does not parse as a JSON array is logged and leaves the queue as it
            // was.
            jsonArr = new JSONArray(serializedQueue);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArr.get(i);
                SelfDestructMessage msg = new SelfDestructMessage();
                msg.fromJson(jsonObj);
                // Unlike add, this does not check loaded entries for duplicates.
                queue.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized, so two adds of the same id cannot both pass contains.
     */
    public synchronized boolean add(SelfDestructMessage message) {
        if (contains(message)) {
            return false;
        } else {
            queue.add(message);
            // Persist
            persist();
            AppLogger.logInfo(TAG, "Added: " + message.toJson().toString());
            AppLogger.logInfo(TAG, "SDArray has: " + queue.size());
            return true;
        }
    }

    public int size() {
        return queue.size();
    }

    public synchronized void remove(SelfDestructMessage msg) {
        // SelfDestructMessage does not override equals, so only the same instance, as taken from
        // getQueue, is removed.
        queue.remove(msg);
        saveQueue();
    }

    public Queue<SelfDestructMessage> getQueue() {
        return queue;
    }
}
