/*
 * Schedules and cancels broadcast alarms through AlarmManager for three receivers: WifiReceiver
 * for repeating auto download, AlarmReceiver for the repeating session alarm, and
 * LoadHTMLContentReceiver for a one-shot immediate run. Each start method builds a broadcast
 * PendingIntent with request code 0, and its matching cancel method rebuilds an Intent for the
 * same receiver, which AlarmManager can match because Intent matching ignores extras. The start
 * methods that read AccountPrefs keep the account's email in a field, which scheduleOneShot only
 * logs.
 */
package enc.dallas.kryptonemail.account;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

import enc.dallas.kryptonemail.AlarmReceiver;
import enc.dallas.kryptonemail.LoadHTMLContentReceiver;
import enc.dallas.kryptonemail.WifiReceiver;
import enc.dallas.kryptonemail.model.AccountOption;

import java.util.Calendar;
import java.util.Map;

public class AutoDownloadScheduler  {

	public static int defaultIntervalMillis = 60000 * 10;
	private int emailId;
	private AccountPrefs account;
	Context context;
	private String email;
	public AutoDownloadScheduler(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Returns lastSync plus the interval, kept at least one second ahead; with a ten-minute
	 * interval and a sync four minutes ago it returns now plus six minutes, while a sync fifteen
	 * minutes ago gives a time already past, so it returns now plus 1000 ms.
	 */
	private long nextTriggerTime(long lastSync, long intervalMillis) {
		long now = Calendar.getInstance().getTimeInMillis();

        // a missing or future last sync time falls back to the current time
        if (lastSync < 0 || lastSync > now) {
            lastSync = now;
        }

        long nextAlarm = lastSync + intervalMillis;

        // an alarm that would already be due fires one second from now
        if (nextAlarm <= now) {
            nextAlarm = now + 1000;
        }

        return nextAlarm;
	}

	/**
	 * Maps a sync-frequency option to milliseconds by case-insensitive comparison with the
	 * AccountOption constants; any other text yields 0, and a null pref throws
	 * NullPointerException. The largest value, one day, is 86,400,000 and fits in int arithmetic.
	 */
	public long intervalFor(String pref) {
		if (pref.equalsIgnoreCase(AccountOption.fiveMin)) {
			return 1000 * 60 * 5; // 5*60sec
		} else if (pref.equalsIgnoreCase(AccountOption.tenMin)) {
			return 1000 * 60 * 10;
		} else if (pref.equalsIgnoreCase(AccountOption.fifteenMin)) {
			return 1000 * 60 * 15;
		} else if (pref.equalsIgnoreCase(AccountOption.thirtyMin)) {
			return 1000 * 60 * 30;
		} else if (pref.equalsIgnoreCase(AccountOption.everyHour)) {
			return 1000 * 60 * 60;
		} else if (pref.equalsIgnoreCase(AccountOption.twoHour)) {
			return 1000 * 60 * 60 * 2;
		} else if (pref.equalsIgnoreCase(AccountOption.fourHour)) {
			return 1000 * 60 * 60 * 4;
		} else if (pref.equalsIgnoreCase(AccountOption.onceDay)) {
			return 1000 * 60 * 60 * 24 * 1;
		} else {
			return 0;
		}
	}

	public void cancelLoadHtmlAlarm() {
		AppLogger.logInfo("KryptonEmail", "Stop schedule auto download alarm");
		Intent i = new Intent(context, LoadHTMLContentReceiver.class);
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		mgr.cancel(pi);
	}
	

	/**
	 * @param interval
	 *            milliseconds
	 */
	public void startAutoDownload(long interval) {
		// Reads the current email from AccountPrefs and hands it, with the emailId field, to
		// WifiReceiver as string extras; String.valueOf turns a missing email into the text null.
		// The first alarm fires one interval from now, and RTC alarms do not wake the device.
		AppLogger.logInfo("KryptonEmail", "Set auto download alarm, repeat after " + interval/(1000*60) + " mins");
		account = AccountPrefs.getInstance(context);
		Map<String, String> emailMap = account.getEmailMap();
		email = emailMap.get("email");
		Intent i = new Intent(context, WifiReceiver.class);
		i.putExtra("emailId", String.valueOf(emailId));
		i.putExtra("email", String.valueOf(email));
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this receiver so the new extras
		// are delivered.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long startTime = Calendar.getInstance().getTimeInMillis() + interval;
		mgr.setInexactRepeating(AlarmManager.RTC,
				startTime, interval, pi);
	}
	
	/**
	 * Fires LoadHTMLContentReceiver once right away, waking the device; the logged email is
	 * whatever an earlier start call left in the field, possibly null.
	 */
	public void scheduleOneShot(Context context) {
        Intent i = new Intent(context, LoadHTMLContentReceiver.class);
        AppLogger.logInfo("Schedule Alarm Email", email);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);         
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
    }

	public void startSessionAlarm(Context context, long interval) {
	    account = AccountPrefs.getInstance(context);
        Map<String, String> emailMap = account.getEmailMap();
        email = emailMap.get("email");
        AppLogger.logInfo("Email In Session", email);
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("email", email);
        AppLogger.logInfo("Schedule Alarm Email", email);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first run is based on the last sync time rather than now, so an account that synced
        // recently waits only the rest of the interval.
        Long trigTime = nextTriggerTime(account.getLastSync(), interval);
        mgr.setInexactRepeating(AlarmManager.RTC, trigTime,
                interval, pi);
	}

	public void cancelSessionAlarm() {
	    AppLogger.logInfo("KryptonEmail", "Stop schedule auto download alarm");
	    Intent i = new Intent(context, AlarmReceiver.class);
	    AlarmManager mgr = (AlarmManager) context
	            .getSystemService(Context.ALARM_SERVICE);
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
	    mgr.cancel(pi);

	}

	/**
	 * Calls AttachmentManager.cancelAllDownloads before cancelling the WifiReceiver alarm.
	 */
	public void cancelWifiAlarm() {
	    AttachmentManager.cancelAllDownloads();
        AppLogger.logInfo("KryptonEmail", "Stop schedule auto download alarm");
	    Intent i = new Intent(context, WifiReceiver.class);
	    AlarmManager mgr = (AlarmManager) context
	            .getSystemService(Context.ALARM_SERVICE);
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
	    mgr.cancel(pi);
	}

}
