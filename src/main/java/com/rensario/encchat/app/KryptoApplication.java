package com.rensario.encchat.app;

import com.appconus.hieuvo.timesync.TimeSync;
import com.appconus.hieuvo.timesync.local.LocalTimeProvider;
import com.appconus.hieuvo.timesync.provider.DefaultTimeProvider;
import com.e.a.a.f_2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.rensario.encchat.util.BuildFlags;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;

@org.acra.annotation.ReportsCrashes(E = -1, f = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PACKAGE_NAME, ReportField.REPORT_ID, ReportField.BUILD, ReportField.STACK_TRACE, ReportField.APPLICATION_LOG, ReportField.LOGCAT }, o = { "-t", "500", "-v", "time" }, p = "support@mail.example", r = ReportingInteractionMode.TOAST)
public class KryptoApplication extends android.support.multidex.MultiDexApplication {
	public static int activityCount = 0;
	public static KryptoApplication instance = null;
	private static final String TAG = "KryptoApplication";
	private static final String TRACKER_ID = "any value";
	private static com.f.a.b_2 settings = null;
	HashMap<TrackerType, Tracker> trackers = null;
	private f_2 imageLoader;

	// The constructor publishes the instance before onCreate runs, so the static getInstance and
	// configureAcra can use it.
	public KryptoApplication() {
		this.trackers = new HashMap<TrackerType, Tracker>();
		KryptoApplication.instance = this;
	}

	public static com.f.a.b_2 getSettings() {
		return settings;
	}

	public static void configureAcra() {
		com.a.a.c.e_2 config = new com.a.a.c.f().a(AppConstants.LOG_SOURCE).b(AppConstants.LOG_PATH).c(AppConstants.LOG_SERVER).c(1000).a(50).b(10).d(5000).a(new com.a.a.c.a.b_2(AppConstants.LOG_PATH, 1000)).b().a();
		com.a.a.c.g.a(instance, config);
	}

	public static KryptoApplication getInstance() {
		return KryptoApplication.instance;
	}

	private void initImageLoader() {
		com.e.a.a.b.a_2 config = new com.e.a.a.b.b_2(this).a(new JobLogger(this)).c(1).b(3).d(5).a(120).a();
		this.imageLoader = new f_2(this, config);
	}

	// Synchronized so two threads asking for the same type get one shared tracker. Each
	// TrackerType gets its own tracker, created on first request and reused afterwards.
	public synchronized Tracker getTracker(final TrackerType trackerId) {
		if (!this.trackers.containsKey(trackerId)) {
			final Tracker tracker = GoogleAnalytics.getInstance(this).newTracker("any value");
			this.trackers.put(trackerId, tracker);
		}
		return this.trackers.get(trackerId);
	}

	public f_2 getImageLoader() {
		return this.imageLoader;
	}

	// TimeSync must be initialised before providers are registered, and started only after both
	// are registered. configureAcra runs whether or not crash reporting is enabled. The image
	// loader is set up last, so getImageLoader returns null until this point.
	public void onCreate() {
		super.onCreate();
		TimeSync.init(this);
		TimeSync.getInstance().register(new DefaultTimeProvider());
		TimeSync.getInstance().register(new LocalTimeProvider(this));
		TimeSync.getInstance().start();
		// ACRA is initialised and given its toast text and report sender only when this flag is
		// set.
		if (BuildFlags.crashReportingEnabled) {
			ACRA.init(this);
			ACRA.getConfig().m(R.string.crash_toast_text);
			ACRA.getErrorReporter().c(new LocalReportSender(this, this));
		}
		configureAcra();
		final ContactDatabase contactDatabase = ContactDatabase.getInstance(this);
		contactDatabase.migrateMessageTimestamps();
		this.initImageLoader();
	}
}
