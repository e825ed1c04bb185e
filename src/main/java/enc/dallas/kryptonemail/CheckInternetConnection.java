/*
 * Reacts to connectivity broadcasts. When a network is connected or connecting and a last account
 * with options exists, it reschedules that account's session alarm and, depending on
 * getNotifyOnSend, sets or cancels the auto-download alarm. It then queues the send-mail job. When
 * there is no network, it logs any active call's jid and tells SipManager about the change, but
 * only if SipManager already exists.
 */
package enc.dallas.kryptonemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.rensario.encchat.util.AppLogger;
import com.rensario.enc.sip.BaseCall;
import com.rensario.enc.sip.CallManager;
import com.rensario.enc.sip.SipManager;
import com.rensario.encchat.common.ListenerRegistry;

import enc.dallas.kryptonemail.account.AutoDownloadScheduler;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountOption;

public class CheckInternetConnection extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
    // A null active network counts as offline.
    if ((activeNetInfo != null) && activeNetInfo.isConnectedOrConnecting()) {
      DatabaseHelper mailDatabase = DatabaseHelper.getInstance(context);
      int accountId = mailDatabase.getLastAccountId();
      if (accountId != -1) {
        AccountOption options = mailDatabase.getAccountOptions(accountId);
        if (options != null) {
          String accountEmail = options.getAccountLabel();
          AutoDownloadScheduler alarmScheduler = new AutoDownloadScheduler(context);
          long scheduleTime = alarmScheduler.intervalFor(accountEmail);
          alarmScheduler.startSessionAlarm(context, scheduleTime);
          if (options.getNotifyOnSend()) {
            // The interval is 10 × 60,000 = 600,000 ms.
            alarmScheduler.startAutoDownload(10 * DateUtils.MINUTE_IN_MILLIS);
          } else {
            alarmScheduler.cancelWifiAlarm();
          }
          ListenerRegistry.queueSendMailJob(context);
        }
      }
      AppLogger.logInfo("INTERNET_CONNECTION", "true");
    } else {
      BaseCall baseCall = CallManager.getInstance(context).getListener();
      if (baseCall != null) {
        AppLogger.logInfo("INTERNET_CONNECTION", "Call during network switch : " + baseCall.getJid());
      }

      AppLogger.logInfo("INTERNET_CONNECTION", "FALSE");
      // Reads the system noConnectivity extra, defaulting to false, and passes it on to
      // SipManager.
      Boolean isFailover = intent.getBooleanExtra("noConnectivity", false);
      // Checks isCreated first so that a connectivity change never creates SipManager just to
      // notify it.
      if (SipManager.isCreated()) {
        SipManager.getInstance().onConnectivityChanged(cm, isFailover);
      }
    }
  }
}
