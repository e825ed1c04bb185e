/*
 * Reschedules email alarms whenever it receives a broadcast. It finds the stored account email,
 * its account id and its options, and restarts the session alarm at the interval the scheduler
 * derives from the account label. When getNotifyOnSend is true it also restarts auto-download at
 * the scheduler's default interval.
 */
package enc.dallas.kryptonemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AutoDownloadScheduler;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountOption;

public class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logInfo("TimeChangeReceiver: Time change broadcast", intent.getAction());

        // Any exception during lookup or scheduling is swallowed, so onReceive never throws.
        try{
            DatabaseHelper data = DatabaseHelper.getInstance(context);
            String email = AccountPrefs.getInstance(context).getEmailMap().get("email");
            AccountOption account;
            int accountId;

            // Without a stored email, or without options for its account, nothing is rescheduled.
            if(email != null){
                accountId = data.queryAccountId(email);
                account = data.getAccountOptions(accountId);
                if(account != null){
                    String retriVal = account.getAccountLabel();

                    AutoDownloadScheduler scheduler = new AutoDownloadScheduler(context);
                    scheduler.startSessionAlarm(context, scheduler.intervalFor(retriVal));

                    if (account.getNotifyOnSend()){
                        scheduler.startAutoDownload(AutoDownloadScheduler.defaultIntervalMillis);
                    }
                }
            }
        }catch (Exception ignore){
        }
    }
}
