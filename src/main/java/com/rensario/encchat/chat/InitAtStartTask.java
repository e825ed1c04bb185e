/*
 * Start-up check that compares the IMSI saved in the sync state with the one now in preferences
 * and asks ContactProfileHelper for an IMSI token. If the IMSI matches, the number is unverified
 * and no token comes back, the number is marked verified and a fresh sync starts. If the IMSI
 * changed and no token comes back, the number is marked unverified without a sync.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ContactProfileHelper;

final class InitAtStartTask implements Runnable {

    final Context context;

    InitAtStartTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ContactSyncHelper helper = new ContactSyncHelper(context);

        SyncState state = helper.getState();

        if (state != null) {
            String imsi_ = state.getImsi();
            String imsi = AppPreferences.initInstance(context).getImsi();

            AppLogger.logInfo("ContactSyncHelper", "initAtAppStart-->" + imsi_ + ":" + imsi);

            // Nothing happens when there is no state, when either IMSI is null, or when the stored
            // one is the "UNABLETOGETIMSI" marker.
            if (((imsi_ != null) && (imsi != null)) && (!imsi_.equals("UNABLETOGETIMSI"))) {

                if (imsi_.equals(imsi) == true) {
                    if (helper.isNumberVerified() == false) {
                        String maskingToken = ContactProfileHelper.requestImsiToken(context, imsi);
                        if (maskingToken == null) {
                            helper.setVerificationState(true, true);
                        }
                    }

                } else {
                    String maskingToken = ContactProfileHelper.requestImsiToken(context, imsi);
                    if (maskingToken == null) {
                        helper.setVerificationState(false, false);
                    }
                }
            }
        }
    }
}
