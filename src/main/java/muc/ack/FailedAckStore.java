/*
 * Keeps the ids of group acks not yet confirmed, as an in-memory list mirrored to
 * SharedPreferences as one comma-joined string. The constructor loads the saved list. addFailed
 * and removeFailed change the list under a lock shared by all instances and rewrite the whole
 * string after each actual change.
 */
package muc.ack;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the item that will keep all failed to send ack messages.
 */
public class FailedAckStore {

    private static final String TAG = "AckFailedHolder";
    private static final Object LOCK =  new Object();
    protected List<String> failedIds = new ArrayList<>();
    protected Context context;

    private final SharedPreferences prefs;

    public FailedAckStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("Muc_Ack_Failed", Context.MODE_PRIVATE);
        load();
    }

    private void writePrefs(String list) {
        // apply writes asynchronously, so this returns before the data reaches disk.
        prefs.edit().putString("AckFailedList", list).apply();
    }

    private String joinIds() {
        String join = "";
        if(failedIds != null && failedIds.size() > 0) {
            for(String id : failedIds ) {
                if(!Validator.isEmpty(join)) {
                    // For ids a, b, c, join becomes a, then a,b, then a,b,c; an empty list saves
                    // the empty string, which load skips.
                    id = join + "," + id;
                }
                join = id;
            }
        }
        return join;
    }

    /**
     * Returns the live list without locking; AckResendTask copies it before iterating.
     */
    public List<String> getFailedIds() {
        return failedIds;
    }

    public void addFailed(String messageId) {
        synchronized (LOCK) {
            if(failedIds == null) {
                failedIds = new ArrayList<>();
            }
            if(!failedIds.contains(messageId)) {
                failedIds.add(messageId);
                AppLogger.logDebug(TAG, "Class(AckFailedHolder) - Method(add) - Line(75): Added: " + messageId);
                save();
            }
        }
    }

    protected void save() {
        writePrefs(joinIds());
    }

    public void removeFailed(String messageId) {
        synchronized (LOCK) {
            if(failedIds != null && failedIds.remove(messageId)) {
                AppLogger.logDebug(TAG, "Class(AckFailedHolder) - Method(remove) - Line(85): Removed: " + messageId);
                save();
            }
        }
    }

    protected void load() {
        String list = prefs.getString("AckFailedList", "");
        if(!Validator.isEmpty(list)) {
            // An id containing a comma comes back as two ids, so ids must be comma-free to
            // round-trip.
            String[] values = list.split(",");
            if(values.length > 0) {
                Collections.addAll(failedIds, values);
            }
        }
    }

}
