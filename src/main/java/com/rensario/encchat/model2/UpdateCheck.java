/*
 * Holds an update notice's text and decides whether to show it. isRequireUpdate is true only when
 * updateFlag equals requiredFlag and isTimeToRefresh finds more than a day elapsed since the
 * timestamp parsed from cacheKey. Any parse or other error is logged and treated as false.
 */
package com.rensario.encchat.model2;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

public class UpdateCheck {

	public String title = null;
	public String message = null;
	public String extra = null;
	public String cacheKey = null;
	public String updateFlag = null;

	public UpdateCheck(String title, String message, String extra, String cacheKey, String updateFlag) {

		this.title = title;
		this.message = message;
		this.extra = extra;
		this.cacheKey = cacheKey;
		this.updateFlag = updateFlag;
	}

	/**
	 * Check if more than ONE_DAY_MILLIS has passed since the time stored in cacheKey
	 *
	 * @return true if that interval is exceeded
	 */
	private boolean isTimeToRefresh() {
		try {
			long timeFrom = TimeStampFormatter.getInstance().dbStringToMillis(cacheKey);
			long timeNow = System.currentTimeMillis();
			// Example: a cacheKey 25 hours old gives 90,000,000 ms, which is above 86,400,000, so
			// this returns true; exactly one day returns false.
			long interval = timeNow - timeFrom;

			if (interval > ONE_DAY_MILLIS) {
				return true;
			}

		} catch (Exception e) {
			AppLogger.logError("JzUnknown", "isTimeToRefresh:e:" + e);
		}
		return false;
	}


	public boolean isRequireUpdate() {
		try {
			// The null check keeps equals from running on a missing flag.
			if (updateFlag != null && updateFlag.equals(requiredFlag)) {
				return (isTimeToRefresh());
			}
		} catch (Exception e) {
			AppLogger.logError("JzUnknown", "isRequireUpdate:e:" + e);
		}
		return false;
	}

	/**
	 * Public and non-final, so assigning it changes which updateFlag value isRequireUpdate
	 * accepts.
	 */
	public static String requiredFlag = "1";

	/**
	 * 24 h × 60 min × 60 s × 1000 ms.
	 */
	public static final long ONE_DAY_MILLIS = 86400000L;
}
