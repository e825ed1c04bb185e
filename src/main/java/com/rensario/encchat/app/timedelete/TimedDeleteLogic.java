/*
 * Keeps one process-wide Timer that runs a TimedDeleteTask every 5000 ms. Both constructors keep a
 * context reference and end by restarting that timer. The first does this directly; the second
 * does it on a new thread through ReadTimeTask and updateReadTime. Because the timer is static,
 * each restart cancels the task of any earlier instance.
 */
package com.rensario.encchat.app.timedelete;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;

import java.util.ArrayList;
import java.util.Timer;

public class TimedDeleteLogic{

    /**
     * Shared by all instances and changed only under the class lock in restartTimer.
     */
    private static Timer timer;
    ContextRef store;
    String keyringId = null;


    public TimedDeleteLogic(Context mContext) {
        AppLogger.logInfo("TimeDeleteMessageLogic","const111");
        store = new ContextRef(mContext);
        restartTimer();
    }

    public TimedDeleteLogic(Context mContext, String keyringId){
        AppLogger.logInfo("TimeDeleteMessageLogic","const222");
        store = new ContextRef(mContext);
        this.keyringId = keyringId;
        // This local Thread is separate from the static Timer field of the same name.
        Thread timer = new Thread(new ReadTimeTask(this));
        timer.start();
    }

    void updateReadTime(String keyringId) {
        AppLogger.logInfo("TimeDeleteMEssageLogic", "updateReadTime:keyringId:" + keyringId);
        if (store.getContext() != null){
        }
        restartTimer();
    }

    /**
     * Cancels the current timer, then schedules a new task on a fresh Timer with no initial delay
     * and a 5000 ms period.
     */
    private void restartTimer() {
        synchronized (TimedDeleteLogic.class) {
        //kill the old timer
        if (timer != null) {
            timer.cancel();
        }
        try {
            //create a new timer

            TimedDeleteTask timedDeleteTask = new TimedDeleteTask(this);
            timer = new Timer();
            timer.purge();
            timer.schedule(timedDeleteTask, 0, 5000);
        } catch (Exception e) {
            AppLogger.logError("TimedDeleteMessageLogic", "localInit:e:" + e);
        }
        }

    }
    public void deleteMessages(ArrayList<String> messages){

    }
    public void checkExpiredMessages(){

    }

}
