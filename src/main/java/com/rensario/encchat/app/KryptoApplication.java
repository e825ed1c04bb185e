/*
 * Application entry point that publishes itself as a static singleton in its constructor. In
 * onCreate it starts time synchronisation, installs crash reporting when the build flag allows it,
 * configures remote logging, migrates stored message timestamps and builds the background job
 * manager. Other code reaches these through getInstance, getJobManager and getTracker. getTracker
 * lazily creates and caches one analytics tracker per TrackerType.
 */
package com.rensario.encchat.app;

import com.a.a.c.a.RafLogStore;
import com.appconus.hieuvo.timesync.TimeSync;
import com.appconus.hieuvo.timesync.local.LocalTimeProvider;
import com.appconus.hieuvo.timesync.provider.DefaultTimeProvider;
import com.drasarex.sdk.log.LogConfig;
import com.drasarex.sdk.log.LogConfigBuilder;
import com.drasarex.sdk.log.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.rensario.encchat.util.BuildFlags;
import com.squareup.leakcanary.RefWatcher;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;

/**
 * Crash reports carry only the listed fields plus the last 500 logcat lines in time format. The
 * toast text id of -1 is replaced by a real string in onCreate when reporting is enabled.
 */
@org.acra.annotation.ReportsCrashes(resToastText = -1, customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PACKAGE_NAME, ReportField.REPORT_ID, ReportField.BUILD, ReportField.STACK_TRACE, ReportField.APPLICATION_LOG, ReportField.LOGCAT }, logcatArguments = { "-t", "500", "-v", "time" }, mailTo = "support@mail.example", mode = ReportingInteractionMode.TOAST)
public class KryptoApplication extends android.support.multidex.MultiDexApplication {
	public static int activityCount = 0;
	public static KryptoApplication instance = null;
	private static final String TAG = "KryptoApplication";
	private static final String TRACKER_ID = "any value";
	private static RefWatcher refWatcher = null;
	// Filled lazily by getTracker; after construction only that synchronized method reads or
	// writes it, so its lock guards the map.
	HashMap<TrackerType, Tracker> trackers = null;
	private JobManager jobManager;

	// The constructor publishes the instance before onCreate runs, so the static getInstance and
	// configureLogger can use it.
	public KryptoApplication() {
		this.trackers = new HashMap<TrackerType, Tracker>();
		KryptoApplication.instance = this;
	}

	public static RefWatcher getRefWatcher() {
		return refWatcher;
	}

	public static void configureLogger() {
		// Logs are kept in a RafLogStore at LOG_PATH and sent to LOG_SERVER, with debug output
		// enabled.
		LogConfig config = new LogConfigBuilder().setSource(AppConstants.LOG_SOURCE).setLogPath(AppConstants.LOG_PATH).setServer(AppConstants.LOG_SERVER).setMaxLogNum(1000).setLogNum(50).setReduceWhenFailed(10).setSleepTime(5000).setSender(new RafLogStore(AppConstants.LOG_PATH, 1000)).enableDebug().build();
		// Uses the static instance, so this works only after the constructor has run; before that
		// it passes null.
		Logger.init(instance, config);
	}

	public static KryptoApplication getInstance() {
		return KryptoApplication.instance;
	}

	private void initJobManager() {
		// Runs one to three consumer threads with a load factor of 5 and a 120 second idle
		// keep-alive; job logging goes through JobLogger.
		Configuration config = new Configuration.Builder(this).customLogger(new JobLogger(this)).minConsumerCount(1).maxConsumerCount(3).loadFactor(5).consumerKeepAlive(120).build();
		this.jobManager = new JobManager(this, config);
	}

	public synchronized Tracker getTracker(final TrackerType trackerId) {
		// A TrackerType seen for the first time gets a new tracker, so repeated calls with the
		// same type return the same instance.
		if (!this.trackers.containsKey(trackerId)) {
			final Tracker tracker = GoogleAnalytics.getInstance(this).newTracker("any value");
			this.trackers.put(trackerId, tracker);
		}
		return this.trackers.get(trackerId);
	}

	public JobManager getJobManager() {
		return this.jobManager;
	}

	// TimeSync must be initialised before providers are registered, and started only after both
	// are registered. configureLogger runs whether or not crash reporting is enabled. The job
	// manager is set up last, so getJobManager returns null until this point.
	public void onCreate() {
		super.onCreate();
		TimeSync.init(this);
		TimeSync.getInstance().register(new DefaultTimeProvider());
		TimeSync.getInstance().register(new LocalTimeProvider(this));
		TimeSync.getInstance().start();
		if (BuildFlags.crashReportingEnabled) {
			ACRA.init(this);
			ACRA.getConfig().setResToastText(R.string.crash_toast_text);
			ACRA.getErrorReporter().setReportSender(new LocalReportSender(this, this));
		}
		configureLogger();
		// The timestamp migration runs synchronously on each process start, before the job manager
		// exists.
		final ContactDatabase contactDatabase = ContactDatabase.getInstance(this);
		contactDatabase.migrateMessageTimestampToUnixTime();
		this.initJobManager();
	}
}
