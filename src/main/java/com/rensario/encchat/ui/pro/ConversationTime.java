/*
 * Wraps a message time given as epoch milliseconds in a string. When the string is empty or not a
 * number, it falls back to the synced current time. The constructor fixes timestamp and the date
 * and time strings once. The getters format timestamp on demand, and isSameDate and getSummary
 * compare against the stored date string.
 */
package com.rensario.encchat.ui.pro;

import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;

import java.util.Calendar;

public class ConversationTime {
    public String date = "";
    public String time = "";
    private long timestamp = 0;
    private TimeStampFormatter formatter = TimeStampFormatter.getInstance();
    private String rawValue = "";

    public ConversationTime(String rawTimeValue) {
        rawValue = rawTimeValue;
        if (Validator.isEmpty(rawTimeValue)) {
            timestamp = TimeSync.getInstance().getCurrentTime();
        } else {
            try {
                // A non-numeric value such as "12:30" throws here and is replaced by the current
                // time.
                timestamp = Long.valueOf(rawTimeValue);
            } catch (Exception e) {
                timestamp = TimeSync.getInstance().getCurrentTime();
                AppLogger.logException("ConversationTimeObj", e);
            }
        }
        // These two strings format timestamp as it is, without the toLocalTime shift that the
        // getters apply.
        date = formatter.formatLongDate(timestamp);
        time = formatter.formatTimeLocalized(timestamp);
    }

    /**
     * Returns the length of one Calendar unit starting from now, so the result depends on the
     * date: Calendar.MONTH gives 28 to 31 days.
     */
    private static final long unitMillis(int unit) {
        Calendar calendar = Calendar.getInstance();
        long start = calendar.getTimeInMillis();
        calendar.add(unit, 1);
        long end = calendar.getTimeInMillis();
        return end - start;
    }

    public static long periodsUntil(long dateMillis, int unit) {
        long unitMillis = unitMillis(unit);
        Calendar calendar = Calendar.getInstance();
        long tomorrowMillis = calendar.getTimeInMillis();
        // Counts unit-sized buckets measured from the epoch, not from local midnight. With a unit
        // of 86,400,000, now at 100,000,000 (bucket 1) and dateMillis at 260,000,000 (bucket 3)
        // give 2; past dates give negative results.
        return (dateMillis / unitMillis) - (tomorrowMillis / unitMillis);
    }

    public String getDateString() {
        long tempMillis = TimeSync.getInstance().toLocalTime(timestamp);
        return formatter.formatTimeLocalized(tempMillis);
    }

    public boolean isSameDate(String date2) {
        boolean sameDate = false;
        try {
            // A null argument throws here, and the method then returns false.
            sameDate = date2.equals(date);
        } catch (Exception e) {
            AppLogger.logError("ConversationTimeObj", "compareDate:e:" + e);
        }
        return sameDate;
    }

    public String getTimeString() {
        long smsTimeLocal = TimeSync.getInstance().toLocalTime(timestamp);
        return formatter.formatLongDate(smsTimeLocal);
    }

    public String getSummary() {
        String correctForm = "";
        try {
            // An age of exactly 86,400,000 ms still takes the same-day branch below. Future
            // timestamps give a negative difference and go there too.
            long timeDifference = TimeSync.getInstance().getCurrentTime() - timestamp;

            // More than 24 hours
            if (timeDifference > 24 * 60 * 60 * 1000) {
                long smsTimeLocal = TimeSync.getInstance().toLocalTime(timestamp);
                correctForm = formatter.formatLongDate(smsTimeLocal);
            } else {
                String currentDateString = formatter.formatLongDate(TimeSync.getInstance().getCurrentTime());
                // Within 24 hours, a matching formatted date means the same day and uses
                // getDateString. Otherwise, for example yesterday evening, the long date is used.
                // Any exception leaves the result empty.
                if (currentDateString != null && currentDateString.equals(date)) {
                    correctForm = getDateString();
                } else {
                    long smsTimeLocal = TimeSync.getInstance().toLocalTime(timestamp);
                    correctForm = formatter.formatLongDate(smsTimeLocal);
                }
            }

        } catch (Exception e) {
            AppLogger.logError("ConversationTimeObj", "getTimeSummary:e:" + e);
        }
        return correctForm;
    }

    public String getRawValue() {
        return rawValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
