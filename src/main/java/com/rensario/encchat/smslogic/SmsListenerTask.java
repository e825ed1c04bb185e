/*
 * A Runnable that holds the listener, context and intent until some thread runs it, then calls
 * SmsListener.processIncoming with the context and intent on that thread.
 */
package com.rensario.encchat.smslogic;

import android.content.Context;
import android.content.Intent;

/**
 * Hands an incoming SMS intent to the listener for processing.
 */
class SmsListenerTask implements Runnable
{
    final SmsListener listener;
    final Context context;
    final Intent intent;

    SmsListenerTask(SmsListener listener, Context context, Intent intent)
    {
        this.context = context;
        this.listener = listener;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        listener.processIncoming(context, intent);
    }
}
