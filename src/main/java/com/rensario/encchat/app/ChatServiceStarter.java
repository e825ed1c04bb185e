/*
 * Builds an explicit intent on the application context and ignores the received action. Calling
 * startService on a running service just delivers another start command.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts ChatService when a broadcast is received.
 */
public class ChatServiceStarter extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startChatService = new Intent(context.getApplicationContext(), ChatService.class);
        context.startService(startChatService);
    }
}
