/*
 * Runs on the Timer thread that ContactLooper schedules and decides, from the JSON state kept in
 * preferences, whether a contact sync is due. Before it starts a sync, it writes status "0" with
 * the current time and then calls ContactLooper.startSync, which posts a ContactLooperWorker to
 * the main thread. ContactSyncCallback later overwrites the same preference with status "2" and
 * then "1". Any status other than "0" or "9100" leaves the state unchanged and starts nothing.
 */
package com.rensario.encchat.q.contacts;

import com.rensario.encchat.util.AppLogger;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class ContactLooperTask extends TimerTask {
    final ContactLooper looper;

    ContactLooperTask(ContactLooper contactLooper) {
        super();
        looper = contactLooper;
    }

    @Override
    public void run() {
        try {
            AppLogger.logInfo(ContactLooper.TAG, "perform execution here");

            String loopValue = looper.preferences.getContactLoopValue();
            if (loopValue != null) {// not null, user has run contact task loop before
                try {
                    JSONObject loopState = new JSONObject(loopValue);

                    String status = loopState.getString("status");
                    if (status.equals("0")) {
                        // A state with no "ts" makes getString throw JSONException, caught below;
                        // a non-numeric ts throws NumberFormatException, caught by the outer
                        // handler.
                        long lastStart = Long.parseLong(loopState.getString("ts"));
                        long now = System.currentTimeMillis();
                        long elapsed = Math.abs(now - lastStart);
                        // 1800000 ms is 30 minutes: with ts 1000000 and now 2900000, elapsed is
                        // 1900000 and a sync starts. Math.abs also lets a clock moved back by more
                        // than 30 minutes trigger one.
                        if (elapsed > 1800000) {
                            JSONObject newState = new JSONObject();
                            newState.put("status", "0");
                            newState.put("ts", Long.toString(now));
                            // The new state is saved before the sync is posted, so a run within
                            // the next 30 minutes sees a fresh ts and skips.
                            looper.preferences.setContactLoop(newState.toString());
                            looper.startSync();
                        }
                    } else if (status.equals("9100")) {
                        // Status "9100" forces a sync whatever the time, and resets the state to
                        // "0" with the current time.
                        JSONObject newState = new JSONObject();
                        newState.put("status", "0");
                        newState.put("ts", Long.toString(System.currentTimeMillis()));
                        looper.preferences.setContactLoop(newState.toString());
                        looper.startSync();
                    }
                } catch (JSONException jsonexception) {
                    jsonexception.printStackTrace();
                }
            } else { // new user, never run contact task loop before, run now
                JSONObject newState = new JSONObject();
                newState.put("status", "0");
                newState.put("ts", Long.toString(System.currentTimeMillis()));
                looper.preferences.setContactLoop(newState.toString());
                looper.startSync();
            }
        } catch (Exception exception) {
            AppLogger.logError(ContactLooper.TAG, (new StringBuilder("timerTask:run:e:")).append(exception).toString());
        }
    }
}
