/*
 * A broadcast receiver that only logs the intent it receives and that intent's extras. It takes no
 * other action.
 */
package com.rensario.encchat.smslogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

public class SmsSentReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppLogger.logInfo("SmsSentReceiver", "onReceive:eeeeeeeeeeee" + intent);
        AppLogger.logInfo("SmsSentReceiver", "onReceive:eeeeeeeeeeee:" + intent.getExtras());

    }

}
