/*
 * Receives the delivery-report broadcast that BinarySmsSender requests for each segment, and only
 * logs the intent and its extras, which carry the message id, number and uID.
 */
package com.rensario.encchat.smslogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

public class SmsDeliveredReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		//nothing
		AppLogger.logInfo("SmsDeliveredReceiver", "Do NOTHING ################:" + intent);
		AppLogger.logInfo("SmsDeliveredReceiver", "Do NOTHING ################:" + intent.getExtras() );
		
		
	}
}
