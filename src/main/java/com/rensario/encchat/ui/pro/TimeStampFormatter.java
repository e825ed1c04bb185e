/*
 * Converts between epoch milliseconds, Date, Calendar and date-time strings in the fixed patterns
 * defined below. Most conversions use Locale.US, so digits and month names do not depend on the
 * device language. Most methods are instance methods reached through the lazily created
 * getInstance singleton; a few are static. Each call builds its own formatter, so no formatter is
 * shared between calls. Parse and format failures are logged and replaced by a per-method
 * fallback: an empty string, 0, -1, null, the current time or the input unchanged. The static
 * settings field is assigned only by applyUserLocale and formatLongDate, and formatTimeLocalized
 * reads it, so one of those must run first.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeStampFormatter {

    private static final int MILLIS_PER_SECOND = 1000;
    private static final int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    private static final int MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    private static final int MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;


    /**
     * Created lazily by getInstance; its only instance state is languageCode.
     */
    private static TimeStampFormatter instance;
    /**
     * Shared by all callers; null until applyUserLocale or formatLongDate assigns it.
     */
    private static AppPreferences settings;
    private String languageCode;
    private static String TAG = "CustomTimeStampFormatter";
    /**
     * 24 * 3600 * 1000 = 86,400,000, computed in int arithmetic and within int range before
     * widening to long. TWO_DAYS_MILLIS is 172,800,000.
     */
    public static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
    public static final long TWO_DAYS_MILLIS = ONE_DAY_MILLIS * 2;

    private TimeStampFormatter() {
    }


    /**
     * Moves the given Calendar by days (a negative value goes back), changing the caller's object.
     * It then round-trips the result through yyyy-MM-dd, so the returned Date is midnight of that
     * day in the default time zone. For example, a calendar at 15:40 plus 2 days yields the day
     * two days later at 00:00. Returns null if the reparse fails.
     */
    public static Date addDays(Calendar cal, int days) {

        cal.add(Calendar.DAY_OF_YEAR, days);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String output = sdf.format(cal.getTime());
        Date date = null;
        try {
            date = sdf.parse(output);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Steps a copy of startDate forward one day at a time while it is still before endDate, and
     * counts the steps. A partial day therefore counts as a whole one: 09:00 to 10:00 two days
     * later gives 3, while 09:00 to 09:00 two days later gives 2. Returns 0 when endDate is not
     * after startDate, and startDate itself is not changed.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }


    /**
     * Current time in PATTERN_DATE_TIME; gives the same result as nowDateTime.
     */
    public String nowAsDateTime() {
        return formatDateTime(new Date());
    }

    /**
     * Expects the date and time joined with no space, as yyyy-MM-ddHH:mm:ss, read in the device
     * time zone. Null or unparseable input returns 0; a parse error is logged.
     */
    public long dbStringToMillis(String s) {
        long mSecond = 0;
        if (s != null) {
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.US);
            Date d = null;
            try {
                d = dfm.parse(s);
            } catch (ParseException ex) {
                AppLogger.logError("CustomTimeStampFormatter", "getLongTimeFromDB:e:" + ex);
            }
            if (d != null) {
                mSecond = d.getTime();
            }
        }

        return mSecond;
    }

    public static final String PATTERN_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String LOG_TAG = TimeStampFormatter.class.getSimpleName();
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_LONG_DATE_TIME = "MMM dd, yyyy hh:mm:ss a";
    public static final String PATTERN_FULL_DATE = "EEE MMM dd HH:mm:ss zzzz yyyy";
    public static final String PATTERN_TIME_24 = "HH:mm:ss";
    public static final String PATTERN_TIME = "HH:mm:ss";
    public static final String PATTERN_TIME_12 = "hh:mm a";
    public static final String PATTERN_MEDIUM_DATE = "MMM dd, yyyy";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_TIME_12_SECONDS = "hh:mm:ss a";
    public static final String PATTERN_DATE_TIME_DB = "yyyy-MM-dd HH:mm:ss";

    public static final Locale LOCALE_US = Locale.US;

    /**
     * Reads the language code from settings, which must already be assigned, and makes it the JVM
     * default locale, which affects later default-locale formatters. The time itself is formatted
     * in the short time style with Locale.ENGLISH.
     */
    public String formatTimeLocalized(long time) {
        languageCode = settings.getLanguageCode();
        Locale.setDefault(new Locale(languageCode));
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH);
        return df.format(time);
    }


    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TimeStampFormatter getInstance() {
        if (instance == null) {
            instance = new TimeStampFormatter();
        }
        return instance;
    }


    /**
     * Loads preferences through AppPreferences.initInstance and stores them in the shared settings
     * field. It then makes the saved language the JVM default locale, which every later
     * default-locale formatter uses, and returns that locale.
     */
    public static Locale applyUserLocale() {
        settings = AppPreferences
                .initInstance(KryptoApplication.getInstance().getApplicationContext());
        Locale locale = new Locale(settings.getLanguageCode());
        Locale.setDefault(locale);
        return locale;
    }


    /**
     * Turns text like ...T08:15:00Z into ... 08:15:00 by replacing T with a space and dropping Z,
     * then parses and reformats it with the same pattern. Both steps use the default time zone, so
     * the clock fields pass through with no zone shift. Null or unparseable input logs the error
     * and returns an empty string.
     */
    public static String utcStringToDbFormat(String serverUtcTime) {
        Date date = null;
        try {
            final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
            serverUtcTime = serverUtcTime.replace("T", " ").replace("Z", "");
            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.getDefault());
            date = sdf.parse(serverUtcTime);
        } catch (Exception ex) {
            AppLogger.logError("CustomTimeStampFormatter", "getTheTime_dbFormat_with_utc:e:" + ex);
        }
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String sf = sdf.format(date);

        return sf;
    }

    /**
     * Wraps a Date in a Calendar that uses the default time zone and locale.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }


    /**
     * Compares YEAR and DAY_OF_YEAR in the device time zone, so the switch from the today form
     * happens at local midnight. Today's timestamps get the today_at text plus the English medium
     * time, such as 3:05:09 PM. Any other day, earlier or later, is written as dd/MM/yyyy h:mm:ss
     * a.
     */
    public static String formatRelativeDate(long timestamp) {
        // The time elapsed for this message.
        String timeElapsed = "";

        // Use the calendar class
        Calendar mCalendarIn = Calendar.getInstance();
        mCalendarIn.setTime(new Date(timestamp));

        Calendar mCalendarNow = Calendar.getInstance();

        // Check whether the incoming date falls on today's calendar day.
        if (mCalendarIn.get(Calendar.YEAR) == mCalendarNow.get(Calendar.YEAR)
                && mCalendarIn.get(Calendar.DAY_OF_YEAR) == mCalendarNow.get(Calendar.DAY_OF_YEAR)) {
            // Time has elapsed for the current day so we display only the time
            Date now = new Date(timestamp);

            timeElapsed = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(
                    now);
            // The resource string is prepended with no separator, so any space has to be inside
            // the today_at text.
            timeElapsed = KryptoApplication.getInstance().getResources()
                                             .getString(R.string.today_at) + timeElapsed;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy h:mm:ss a", Locale.US);
            timeElapsed = sdf.format(new Date(timestamp));
        }

        return timeElapsed;
    }

    /**
     * Get the value of the month from the input time.
     *
     * @return int month
     */
    public int getMonth(long timeStamp) {
        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM", Locale.US);
            // MM yields 1–12 in the device time zone, so January is 1, not the 0 that
            // Calendar.MONTH uses.
            int month = Integer.parseInt(simpleDateformat.format(new Date(timeStamp)));
            return month;
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        // error
        return -1;
    }


    /**
     * Formats epoch millis with any pattern, in Locale.US and the device time zone. An invalid
     * pattern is caught and logged, and gives an empty string.
     */
    public String formatMillis(long timeStamp, String stringPattern) {
        String dateString = "";
        try {
            Date date = new Date(timeStamp);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat(
                    stringPattern, Locale.US);
            dateString = simpleDateformat.format(date);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        return dateString;
    }


    /**
     * Parses with one pattern and writes with another, both in Locale.US. If parsing fails, the
     * original dateString comes back unchanged.
     */
    public String reformatDate(String dateString, String fromDatePattern, String toDatePattern) {
        String formattedDate = dateString;
        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat(fromDatePattern, Locale.US);
            formattedDate = new SimpleDateFormat(toDatePattern, Locale.US).format(simpleDateformat
                                                                                          .parse(dateString));
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        return formattedDate;
    }

    /**
     * A null date gives an empty string; otherwise the result is a month abbreviation, a two-digit
     * day and a four-digit year.
     */
    public String formatMediumDate(Date date) {
        if (date != null) {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat(PATTERN_MEDIUM_DATE, Locale.US);
            return simpleDateformat.format(date);
        }
        return "";
    }


    /**
     * Unlike formatDateSafe, this does not catch errors from the pattern or a null date.
     */
    public String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(date);
    }


    /**
     * Reads PATTERN_DATE_TIME text as clock time in a fixed GMT offset of whole hours. An offset
     * of 5 builds the zone ID GMT+5; a negative value keeps its own sign, so -3 builds GMT-3. A
     * parse failure logs and returns the current time.
     */
    public Date parseDateWithOffset(String str, int offset) {
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE_TIME, Locale.US);
            if (offset > 0) {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+" + String.valueOf(offset)));
            } else {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + String.valueOf(offset)));
            }

            date = sdf.parse(str);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
            e.printStackTrace();
            date = new Date();
        }

        return date;
    }


    /**
     * When strDate does not match, this returns the current time instead of null.
     */
    public Date parseDateWithPattern(String strDate, String pattern) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        try {
            date = dateFormat.parse(strDate);
        } catch (ParseException e) {
            AppLogger.logException(TAG, e);
        }
        return date;
    }


    /**
     * Follows the device's 24-hour setting; a null context gives false.
     */
    public boolean is24HourFormat(Context context) {
        if (context != null) {
            return android.text.format.DateFormat.is24HourFormat(context);
        }
        return false;
    }

    /**
     * Get the value of the year from the input time.
     *
     * @return int year
     */
    public int getYear(long timeStamp) {
        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy", Locale.US);
            // Reads the four-digit year in the device time zone.
            int year = Integer.parseInt(simpleDateformat.format(new Date(timeStamp)));
            return year;
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        // error
        return -1;
    }

    /**
     * Same as reformatDate but with Locale.ENGLISH and the source pattern as the first argument.
     * On failure the input date string is returned unchanged.
     */
    public String reformatDateEnglish(String fromDatePattern, String date, String toDatePattern) {
        String formattedDate = date;
        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat(fromDatePattern, Locale.ENGLISH);
            formattedDate = new SimpleDateFormat(toDatePattern, Locale.ENGLISH).format(
                    simpleDateformat.parse(date));
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        return formattedDate;
    }


    public String formatDateTime(Date date) {
        // Always uses PATTERN_DATE_TIME, so 2 p.m. appears as 14:00:00 after the date.
        String dateString = formatDateSafe(date, PATTERN_DATE_TIME);
        return dateString;
    }

    /**
     * A null date or an invalid pattern is caught and logged, and gives an empty string.
     */
    public String formatDateSafe(Date date, String pattern) {
        String dateString = "";
        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat(pattern, Locale.US);
            dateString = simpleDateformat.format(date);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }

        return dateString;
    }


    /**
     * Parses ISO text as UTC with a literal Z. The regex keeps only the first three fractional
     * digits, so ...:05.123456Z becomes ...:05.123Z and the fraction is read as milliseconds. A
     * failure logs and returns the current time.
     */
    public Date parseGcmTimestamp(String timestamp, int offset) {
        AppLogger.logDebug("HavenDebug", "Class(CustomTimeStampFormatter) - Method(parseDateFromGCM) - Line(499): Time stamp: " + timestamp);
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(timestamp.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
            e.printStackTrace();
            date = new Date();
        }

        return date;
    }

    /**
     * On every call this reloads preferences into the shared settings field and resets the JVM
     * default locale. It then formats the date in the English medium date style in the device time
     * zone.
     */
    public String formatLongDate(long timeStamp) {
        settings = AppPreferences
                .initInstance(KryptoApplication.getInstance().getApplicationContext());
        Locale.setDefault(new Locale(settings.getLanguageCode()));
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        return df.format(new Date(timeStamp));
    }


    /**
     * Turns T into a space and drops Z, then treats the text as UTC clock time and rewrites it in
     * the device's default time zone. On a device at UTC+2, 10:00:00 in the input becomes
     * 12:00:00. If parsing fails, the stripped string is returned unconverted.
     */
    public String convertTimeZone(String DateStr, String From_FORMAT, String TO_FORMAT) {
        String inParsedString = DateStr;
        try {
            DateStr = DateStr.replace("T", " ");
            DateStr = DateStr.replace("Z", "");
            inParsedString = DateStr;
            SimpleDateFormat inDateFormat = new SimpleDateFormat(From_FORMAT, Locale.US);
            inDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00"));
            SimpleDateFormat outDateFormat = new SimpleDateFormat(TO_FORMAT, Locale.US);
            outDateFormat.setTimeZone(TimeZone.getDefault());
            Date parsedDate = inDateFormat.parse(DateStr);
            String outputDateStr = outDateFormat.format(parsedDate);
            return outputDateStr;

        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
            e.printStackTrace();
            return inParsedString;
        }

    }


    /**
     * Returns null on failure, unlike parseDateWithPattern, which falls back to the current time.
     */
    public Date parseIsoDate(String str) {
        Date date;
        String DATE_FORMAT = "yyyy-MM-dd";
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            date = dateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }


    public String nowDateTime() {
        return formatDateSafe(new Date(), PATTERN_DATE_TIME);
    }


    /**
     * Reduces a stored yyyy-MM-dd HH:mm:ss value to PATTERN_MEDIUM_DATE; text that does not parse
     * gives an empty string.
     */
    public String dateTimeToMediumDate(String str) {
        String date = "";
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            Date formatedDate = dateFormat.parse(str);
            DateFormat mediumFormat = new SimpleDateFormat(PATTERN_MEDIUM_DATE, Locale.US);
            date = mediumFormat.format(formatedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Shifts the Date's instant by the device's UTC offset: it prints the instant as UTC clock
     * time, then parses that text back as local time. On a device at UTC+2, 12:00 local becomes a
     * Date that reads 10:00 local. The pattern keeps seconds but drops milliseconds, and a parse
     * failure returns null.
     */
    public Date toUtcDate(Date date) {
        //time stamp with UTC time zone
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        //convert UTC time zone time stamp to local without UTC
        SimpleDateFormat oldDateFormat = new SimpleDateFormat(OLD_FORMAT);
        try {
            date = oldDateFormat.parse(sdf.format(date));
        } catch (ParseException e) {
            AppLogger.logException(TAG, e);
            date = null;
        }
        return date;
    }


    public String toTime24(String dateTimeString) {
        // Keeps only HH:mm:ss from a PATTERN_DATE_TIME string; input that does not parse is
        // returned unchanged.
        return reformatDateEnglish(PATTERN_DATE_TIME, dateTimeString, PATTERN_TIME);
    }


    public String toTime12Hour(String dateTimeString) {
        // PATTERN_TIME_HOUR12 uses KK, so hours run 00–11: 12:30:00 becomes 00:30:00 PM.
        return reformatDateEnglish(PATTERN_DATE_TIME, dateTimeString, PATTERN_TIME_HOUR12);
    }

    public String formatDateTimeMillis(long startTime) {
        String dateString = formatMillis(startTime, PATTERN_DATE_TIME);
        return dateString;
    }


    public String utcToLocalDateTime(String dateTimeString) {
        // The same pattern is used on both sides, so only the time zone changes, from UTC to the
        // device zone.
        return convertTimeZone(dateTimeString, PATTERN_DATE_TIME, PATTERN_DATE_TIME);
    }

    public String formatTime(long mSecond) {
        // Gives the same output as formatTimeOfDay, because PATTERN_TIME and PATTERN_TIME_24 are
        // equal.
        return formatMillis(mSecond, PATTERN_TIME);
    }

    public static final String PATTERN_DATE_MINUTE = "MMM-dd-yyyy HH:mm";
    public static final String PATTERN_TIME_AMPM = "HH:mm:ss aa";
    public static final String PATTERN_TIME_HOUR12 = "KK:mm:ss aa";


    /**
     * Cuts everything from the first dot onward, dropping fractional seconds and the trailing Z,
     * then parses yyyy-MM-dd'T'HH:mm:ss as UTC. A failure logs and returns the current time.
     */
    public Date parseGcmDate(String dateInUtc) {
        Date date;
        try {
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
            int dotPos = dateInUtc.indexOf(".");
            if (dotPos > 0) {
                dateInUtc = dateInUtc.substring(0, dotPos);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(inputPattern, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(dateInUtc);

            AppLogger.logDebug(TAG, "Class(CustomTimeStampFormatter) - Method(parseDateForGCM) - Line(439): Parse result: " + date);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
            e.printStackTrace();
            date = new Date();
        }

        return date;
    }

    public String formatTimeOfDay(long mSecond) {
        return formatMillis(mSecond, PATTERN_TIME_24);
    }


    public long dbDateToMillis(String dateInDbFormat) {
        // Goes through parseDateWithPattern, which returns the current time for text that does not
        // match, so bad input gives the current millis rather than 0.
        Date date = getInstance().parseDateWithPattern(dateInDbFormat, TimeStampFormatter.PATTERN_DATE_TIME);
        if (date != null) {
            long millis = date.getTime();
            return millis;
        }
        return 0L;
    }


}
