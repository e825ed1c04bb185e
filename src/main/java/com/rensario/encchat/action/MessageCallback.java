package com.rensario.encchat.action;

import android.os.Message;

/**
 * Callback Interface for handling message
 */
public abstract class MessageCallback {
    /**
     * Subclasses define how each android.os.Message passed in is handled.
     */
    public abstract void handleMessage(Message msg);
}
