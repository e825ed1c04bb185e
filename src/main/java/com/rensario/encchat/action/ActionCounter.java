/*
 * Holds one integer count shared across threads. Every method locks the same instance, so each
 * change and the value it logs agree. The count has no floor and can go negative, and reset does
 * not log.
 */
package com.rensario.encchat.action;

import com.rensario.encchat.util.AppLogger;

/**
 * Thread safe action counter
 */
public class ActionCounter {
    private static String tag = ActionCounter.class.getSimpleName();

    private int count = 0;

    public synchronized void increment(){
        this.count += 1;
        AppLogger.logInfo(tag, String.format("ActionCount increased: %d", this.count));
    }

    public synchronized void decrement() {
        this.count -= 1;
        AppLogger.logInfo(tag, String.format("ActionCount decreased: %d", this.count));
    }

    public synchronized int getCount(){
        return count;
    }

    public synchronized void reset(){
        this.count = 0;
    }
}
