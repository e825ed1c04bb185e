package com.rensario.encchat.q.contacts;

import com.rensario.encchat.util.AppLogger;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timer task that reads the stored loop state, a JSON object with "status" and "ts", and starts a
 * sync when one is due.
 */
class ContactLooperTask extends TimerTask {
    final ContactLooper looper;

    ContactLooperTask(ContactLooper contactLooper1) {
        super();
        looper = contactLooper1;
    }

    @Override
    public void run() {
        try {
            AppLogger.logInfo(ContactLooper.TAG, "perform execution here");

            String s = looper.preferences.getContactLoopValue();
            if (s != null) {// not null, user has run contact task loop before
                try {
                    JSONObject jsonobject = new JSONObject(s);

                    String s1 = jsonobject.getString("status");
                    // Status "0" means a sync was started earlier. A new one starts only if that
                    // was more than 30 minutes (1800000 ms) ago; abs also lets a clock set
                    // backwards by that much trigger one.
                    if (s1.equals("0")) {
                        long l = Long.parseLong(jsonobject.getString("ts"));
                        long l1 = System.currentTimeMillis();
                        long l2 = Math.abs(l1 - l);
                        if (l2 > 1800000) {
                            JSONObject jsonobject1 = new JSONObject();
                            jsonobject1.put("status", "0");
                            // The timestamp is refreshed before the sync starts, so ticks within
                            // the next 30 minutes skip it.
                            jsonobject1.put("ts", Long.toString(l1));
                            looper.preferences.setContactLoop(jsonobject1.toString());
                            looper.startSync();
                        }
                    } else if (s1.equals("9100")) {
                        JSONObject jsonobject2 = new JSONObject();
                        jsonobject2.put("status", "0");
                        jsonobject2.put("ts", Long.toString(System.currentTimeMillis()));
                        looper.preferences.setContactLoop(jsonobject2.toString());
                        looper.startSync();
                    }
                } catch (JSONException jsonexception) {
                    jsonexception.printStackTrace();
                }
            } else { // new user, never run contact task loop before, run now
                JSONObject jsonobject3 = new JSONObject();
                jsonobject3.put("status", "0");
                jsonobject3.put("ts", Long.toString(System.currentTimeMillis()));
                looper.preferences.setContactLoop(jsonobject3.toString());
                looper.startSync();
            }
        } catch (Exception exception) {
            AppLogger.logError(ContactLooper.TAG, (new StringBuilder("timerTask:run:e:")).append(exception).toString());
        }
    }
}
