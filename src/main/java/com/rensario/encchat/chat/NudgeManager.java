/*
 * Keeps per-contact nudge rate limits and plays the nudge vibration. Sending (nudgeMessage or
 * createNudgeMessage) and receiving (receiveNudge) each ask canNudge, which keeps one
 * NudgeThrottle per direction and jid in a static map. Only when that allows it does the device
 * vibrate and, for sending, a type-2 ChatMessage get built.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.os.Vibrator;

import com.rensario.encchat.util.AppLogger;

import java.util.HashMap;

public class NudgeManager {

    private static NudgeManager instance;
    private static HashMap<String, NudgeThrottle> nudgeThrottles;

    private NudgeManager() {

    }

    /**
     * Created lazily on first call; the throttle map is static, so all callers share it.
     */
    public static NudgeManager getInstance() {
        if (instance == null) {
            instance = new NudgeManager();
        }
        return instance;
    }

    private void vibrateNudgePattern(Context c) {
        AppLogger.logInfo("NudgeAction", "nudging");
        Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);

        // Following Android Vibrator timing: no delay, buzz 500 ms, pause 500 ms, buzz 1000 ms;
        // repeat index -1 plays the pattern once.
        long[] pattern = {0, 500, 500, 1000};

        vibrator.vibrate(pattern, -1);
    }

    // one throttle per direction and jid, keyed "r_" for received and "s_" for sent nudges
    private boolean canNudge(String jid, boolean isIncoming) {

        String keyUsedForNudge = isIncoming ? "r_" : "s_";
        // The map is created on first use, and in both branches a new throttle's first tryNudge
        // returns true. Example: a nudge sent to bob at 0 s is allowed, refused at 3 s and allowed
        // at 6 s, while incoming nudges from bob are counted separately under "r_bob".
        if (nudgeThrottles == null) {
            nudgeThrottles = new HashMap<>();
            NudgeThrottle nudgeThrottle = new NudgeThrottle(jid, isIncoming);
            boolean canNudge = nudgeThrottle.tryNudge();
            String hashKey = keyUsedForNudge + jid;
            nudgeThrottles.put(hashKey, nudgeThrottle);
            return canNudge;

        } else {
            NudgeThrottle nudgeThrottle = nudgeThrottles.get(keyUsedForNudge + jid);
            if (nudgeThrottle == null) {
                nudgeThrottle = new NudgeThrottle(jid, isIncoming);
                boolean canNudge = nudgeThrottle.tryNudge();
                String hashKey = keyUsedForNudge + jid;
                nudgeThrottles.put(hashKey, nudgeThrottle);
                return canNudge;
            } else {
                return nudgeThrottle.tryNudge();
            }
        }
    }

    /**
     * Returns the nudge message JSON, or null while the 5-second limit for this contact holds; the
     * sender's own device vibrates too.
     */
    public String nudgeMessage(String to, Context c) {

        String msgJson = null;
        if (canNudge(to, false)) {
            ChatMessage chatMsg = new ChatMessage();
            chatMsg.setUnformatted(2, "2", null);
            vibrateNudgePattern(c);

            msgJson = chatMsg.getJson();
        }
        return msgJson;
    }

    public void vibrateFor(Context context, long millis) {
        AppLogger.logInfo("NudgeAction", "nudging");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        vibrator.vibrate(millis);
    }

    /**
     * Same as nudgeMessage but returns the ChatMessage itself, or null when throttled; both share
     * the "s_" throttle for the contact.
     */
    public ChatMessage createNudgeMessage(String to, Context c) {
        ChatMessage chatMsg = null;

        if (canNudge(to, false)) {
            chatMsg = new ChatMessage();
            chatMsg.setUnformatted(2, "2", null);
            vibrateNudgePattern(c);

        }
        return chatMsg;
    }

    public void receiveNudge(String jid, Context context) {
        if (canNudge(jid, true)) {
            vibrateNudgePattern(context);
        }
    }

}
