/*
 * Singleton that tracks whether the app's screens are in front and drives the lock screen and
 * offline state from that. onActivityEnd records the end time, sets the option flag and sets a
 * wake-up alarm; the alarm's broadcast, through OfflineAlarmReceiver, moves the connection
 * offline. onActivityStart cancels that alarm, clears the flag and decides from the time away and
 * the pending flags whether to show the PIN lock. On a worker thread it then starts ChatService or
 * rechecks online status. The flags, extra delay and end time are static and are set from outside
 * through the setters.
 */
package com.rensario.encchat.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.settings.SettingsCache;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;

import enc.dallas.krypto.activation.ActivationUtility;

public class OfflineManager {

	Context context;
	private Handler mainHandler;
	private AppPreferences settings;
	private PendingIntent alarmIntent;
	/**
	 * Uses the same action and request code 0 here and in onActivityEnd. The PendingIntents
	 * therefore match, so cancel() removes a pending alarm.
	 */
	private Intent alarmBroadcastIntent = new Intent(OFFLINE_ALARM_ACTION);
	private boolean activityStarted = false;
	static final String TAG = OfflineManager.class.getSimpleName();

	private static final long 	SHORT_DELAY_MS = 30 * 1000;		/* base grace period before the lock screen is shown */
	private static final long	LONG_DELAY_MS = 120 * 1000; 	/* extended delay before going offline */
	private static final String OFFLINE_ALARM_ACTION = "DO_OFFLINE_ALARM";

	private static OfflineManager instance;

	/**
	 * getInstance passes the application context, so the receiver registered here is not tied to
	 * any one activity.
	 */
	private OfflineManager(Context context) {
		
		this.context = context;
		mainHandler = new Handler(Looper.getMainLooper());
		settings = AppPreferences.initInstance(context);
		alarmIntent = PendingIntent.getBroadcast(context, 0, alarmBroadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		context.registerReceiver(new OfflineAlarmReceiver(this),
				new IntentFilter(OFFLINE_ALARM_ACTION));
	}

	/**
	 * Creates the instance once under a class lock. Only the first caller's context is used,
	 * reduced to its application context.
	 */
	public static OfflineManager getInstance(Context context) {
		if(instance == null) {
			synchronized(OfflineManager.class) {
				if(instance == null) {
					instance = new OfflineManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Guard that lets ServiceCheckRunnable skip a check while one is flagged as running.
	 * onActivityEnd also clears it.
	 */
	static boolean isChecking = false;
	/**
	 * Added to the 30 s grace period in shouldShowLock. When nonzero it also replaces the 10 s
	 * alarm delay in onActivityEnd. finishCheck resets it to 0.
	 */
	private static long extraDelay = 0L;
	private static boolean hasPendingLock = false;
	private static boolean offlineDisabled = false;
	private static boolean suppressAlarm = false;
	private static boolean hasPendingAuth = false;
	private static long lastEndTime = 0L;
	
	public static void setLongDelay() {
		extraDelay = LONG_DELAY_MS;
	}
	
	private boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and returns true as soon as a class name equals
		// ChatService's.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) { 
			if (ChatService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	public static void resetDelay() {
		extraDelay = 0;
	}
	
	public static void doNothing() {
		/* Nothing to do */
	}
	
	private synchronized void setActivityStarted(boolean started) {
		activityStarted = started;
		
	}

	/**
	 * checkServiceState queries ActivityManager and may start a service, so it runs off the
	 * caller's thread.
	 */
	private void runCheck() {
		Thread checkThread = new Thread(new ServiceCheckRunnable(this));
		checkThread.start();
	}

	final void checkServiceState() {
		if (!isServiceRunning(context)) {
			startChatService();
		} else {
			checkOnlineStatus();
		}
	}

	/**
	 * Makes the lock decision first, while the pending flags and extra delay still hold their
	 * values from before this start. Then it clears all of them for the next cycle.
	 */
	private void finishCheck() {
		if (shouldShowLock()) {
			postLockScreen();
		}
		resetDelay();
		setPendingLock(false);
		setPendingAuth(false);
		setOfflineDisabled(false);
		setSuppressAlarm(false);
	}
	
	private boolean shouldShowLock() {
		boolean show = false;
		// No lock when the cached string is empty, or when a lock or an auth is already pending.
		if (!SettingsCache.getCachedString().isEmpty() && !hasPendingLock() && !hasPendingAuth()) {

			// Offline disabled or alarm suppressed forces the lock, whatever the time away.
			if (isOfflineDisabled() || isSuppressAlarm()) {
				show = true;
			} else {
				long lastTime = getLastEndTime();
				long gap = System.currentTimeMillis() - lastTime;
				long limit = SHORT_DELAY_MS + extraDelay;

				// With no extra delay the limit is 30000 ms: 20 s away gives no lock, and 45 s
				// shows it. After setLongDelay the limit is 150000 ms. A negative gap from a clock
				// set back shows the lock. So does an end time still at 0, because the gap is then
				// huge.
				if (gap >= 0 && gap <= limit) {
					show = false;
				} else {
					show = true;
				}
			}
		}
		return show;
	}
	
	private void postLockScreen() {
		if (mainHandler != null) {
			// Starts the lock screen through the main looper, whichever thread called finishCheck.
			mainHandler.post(new PinLockRunnable(this));
		}
	}
	
	private void startChatService() {
		context.startService(new Intent(context, ChatService.class));
	}

	/**
	 * Returns true even when context is null and nothing is requested.
	 */
	final boolean goOffline() {
		if (context != null) {
			ConnectionManager.getInstance(context.getApplicationContext()).requestState(ConnectionState.OFFLINE);
		}
		return true;
	}
	
	private long getLastEndTime() {
		return lastEndTime;
	}
	
	private boolean hasPendingLock() {
		return hasPendingLock;
	}
	
	private boolean hasPendingAuth() {
		return hasPendingAuth;
	}
	
	private boolean isOfflineDisabled() {
		return offlineDisabled;
	}
	
	private boolean isSuppressAlarm() {
		return suppressAlarm;
	}
	
	/**
	 * Order matters. The alarm is cancelled and the option flag cleared before finishCheck, so a
	 * late alarm broadcast finds the flag false and does not go offline. The service check comes
	 * last, on its own thread.
	 */
	public void onActivityStart() {
		
		AppLogger.logInfo(TAG, "doStartActivity");

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);

		ForegroundTracker.inForeground = true;
		SettingsCache.setOptionFlag(Boolean.valueOf(false));
		setActivityStarted(true);
		finishCheck();
		runCheck();
	}
	
	public void setLastEndTime(long time) {
		lastEndTime = time;
	}

	public void setPendingLock(boolean hPendingLock) {
		hasPendingLock = hPendingLock;
	}

	public void setPendingAuth(boolean hasPAuth) {
		hasPendingAuth = hasPAuth;
	}

	public void setOfflineDisabled(boolean dOffline) {
		offlineDisabled = dOffline;
	}
	
	public void setSuppressAlarm(boolean sAlarm) {
		suppressAlarm = sAlarm;
	}
	
	public void onActivityEnd() {
		AppLogger.logInfo(TAG, "doEndActivity");

        // Saved first so that the next start's shouldShowLock measures time away from this moment.
        setLastEndTime(System.currentTimeMillis());

		ForegroundTracker.inForeground = false;
		SettingsCache.setOptionFlag(Boolean.valueOf(true));
		setActivityStarted(false);

			// 10000 ms normally, or 120000 ms after setLongDelay.
			long delay = 10000L;
			if (extraDelay!=0) {
				delay = extraDelay;
			}
			// Rebuilt with the same action and request code; FLAG_UPDATE_CURRENT updates the
			// matching PendingIntent. Any pending alarm for it is cancelled before the new one is
			// set.
			alarmIntent = PendingIntent.getBroadcast(context, 0, alarmBroadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(alarmIntent);

			// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
			alarmManager.set(AlarmManager.RTC_WAKEUP, delay + System.currentTimeMillis(), alarmIntent);
			// Clears the guard so that the next start's ServiceCheckRunnable is not skipped.
			isChecking = false;
	}

	/**
	 * Returns false only when not logged in to XMPP. Otherwise it returns true, whether it went
	 * offline, asked for ONLINE or did nothing. ONLINE is requested only when a passcode is set
	 * and the option flag is false, as onActivityStart leaves it.
	 */
	public boolean checkOnlineStatus() {
		boolean result = true;
		if (!settings.isLogInToXmpp()) {
			result = false;
		} else if (ActivationUtility.isOffline()) {
			goOffline();
		} else if (SettingsPreference.getInstance(context).isPasscode() && !SettingsCache.getOptionFlag()) {
			ConnectionManager.getInstance(context.getApplicationContext()).requestState(ConnectionState.ONLINE);
		}
		return result;
	}

	public boolean isActivityStarted() {
		return activityStarted;
	}
}
