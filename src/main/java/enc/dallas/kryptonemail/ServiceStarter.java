/*
 * On broadcast, it starts ChatService and sets up TimeSync with a default and a device time
 * source. It then runs TimeSyncStarter on a new thread and, if the connected icon setting is on,
 * starts GCMIntentService in foreground mode. For the last mail account with options, it schedules
 * the session alarm and sets the 10-minute auto-download alarm or cancels it, using the same rule
 * as the connectivity receiver but without queuing the send-mail job.
 */
package enc.dallas.kryptonemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.appconus.hieuvo.timesync.TimeSync;
import com.appconus.hieuvo.timesync.core.DefaultTimeSource;
import com.appconus.hieuvo.timesync.device.DeviceTimeSource;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.GCMIntentService;
import com.rensario.encchat.app.SettingsPreference;

import enc.dallas.kryptonemail.account.AutoDownloadScheduler;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountOption;

public class ServiceStarter extends BroadcastReceiver {
  private AutoDownloadScheduler alarmScheduler;

  @Override
  public void onReceive(Context context, Intent intent) {

    startChatService(context);
    // Sources are added after init and before the sync thread starts.
    TimeSync.init(context);
    TimeSync.getInstance().addSource(new DefaultTimeSource());
    TimeSync.getInstance().addSource(new DeviceTimeSource(context));
    TimeSyncStarter syncStarter = new TimeSyncStarter(this);
    Thread thread = new Thread(syncStarter);
    thread.start();
    startForegroundService(context);
    DatabaseHelper mailDatabase = DatabaseHelper.getInstance(context);
    int accountId = mailDatabase.getLastAccountId();
    if (accountId != -1) {
      AccountOption options = mailDatabase.getAccountOptions(accountId);
      if (options != null) {
        String accountEmail = options.getAccountLabel();
        alarmScheduler = new AutoDownloadScheduler(context);
        long scheduleTime = alarmScheduler.intervalFor(accountEmail);
        alarmScheduler.startSessionAlarm(context, scheduleTime);
        if (options.getNotifyOnSend()) {
          // The interval is 10 × 60,000 = 600,000 ms.
          alarmScheduler.startAutoDownload(10 * DateUtils.MINUTE_IN_MILLIS);
        } else {
          alarmScheduler.cancelWifiAlarm();
        }
      }
    }
  }

  private void startChatService(Context context) {
    Intent serviceIntent = new Intent(context, ChatService.class);
    context.startService(serviceIntent);
  }

  private void startForegroundService(Context context) {
    SettingsPreference key = SettingsPreference.getInstance(context);
    // Starts the foreground action only when isConnectedIcon is true; otherwise nothing is
    // started.
    if (key.isConnectedIcon()) {
      Intent serviceIntent = new Intent(context, GCMIntentService.class);
      serviceIntent.setAction("com.enc.sip.action.startforeground");
      context.startService(serviceIntent);
    }
  }

}
