/*
 * Sends a text SMS through the default SmsManager. It attaches broadcast PendingIntents with the
 * actions SMS_SENT and SMS_DELIVERED, so a receiver registered for those actions hears of sending
 * and of delivery. A SecurityException from the send is rethrown to the caller unchanged.
 */
package com.rensario.encchat.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SmsSender {
    private static final String SENT_ACTION = "SMS_SENT";
    private static final String DELIVERED_ACTION = "SMS_DELIVERED";

    private Context context;

    public SmsSender(Context context) {
        this.context = context;
    }

    public void sendSms(String to, String msg) {
        SmsManager smsMgr = SmsManager.getDefault();
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT_ACTION), 0);
        // Both intents use request code 0, but their different actions keep them as separate
        // PendingIntents.
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED_ACTION), 0);
        try {
            smsMgr.sendTextMessage(to, null, msg, sentPI, deliveredPI);
        } catch (SecurityException ex) {
            // sending SMS is not permitted; let the caller know the message was not sent
            throw ex;
        }
    }
}
