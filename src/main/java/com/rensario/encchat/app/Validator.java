package com.rensario.encchat.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.lang.reflect.Array;

public class Validator {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String DISPLAY_MESSAGE_ACTION =
	        "my.com.zipitchat.juzchat.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	public static final String GCM_TAG = "GCM";
	public static final int MODE_NONE = 0;
	public static final int MODE_MOBILE = 1;
	public static final int MODE_WIFI = 2;
	public static final int MODE_WIMAX = 3;
	public static final String LOG_TAG = AppConfig.REGISTER_PN_URL;
	/**
	 * Bound to the main looper at class load, so posts made from any thread run on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A method to test String library methods
	 */
	@SuppressWarnings("unused")
	public static void testStringUtils()
	{
		String availableData = null;
		String[] dataMixer = new String[] {"Normal English", "",
			null, "Chào buổi sáng, Jordan", "null", " "};

		// Each sample is checked on its own; isAnyBlank and isNoneBlank get one-element arrays
		// here.
		for(int count=0; count<dataMixer.length; count++)
		{
			availableData = dataMixer[count];
			boolean isEmpty = isEmpty(availableData);
			boolean isNotEmpty = isNotEmpty(availableData);
			boolean isBlank = isBlank(availableData);
			boolean isNotBlank = isNotBlank(availableData);
			boolean isAnyBlank = isAnyBlank(availableData);
			boolean isNoneBlank = isNoneBlank(availableData);
			boolean eq = equals(availableData, "Satay");

			AppLogger.logDebug("UtilsTest", "Test data: " + availableData);
			AppLogger.logDebug("UtilsTest", "isEmpty: " + isEmpty);
			AppLogger.logDebug("UtilsTest", "isNotEmpty: " + isNotEmpty);
			AppLogger.logDebug("UtilsTest", "isBlank: " + isBlank);
			AppLogger.logDebug("UtilsTest", "isNotBlank: " + isNotBlank);
			AppLogger.logDebug("UtilsTest", "isAnyBlank: " + isAnyBlank);
			AppLogger.logDebug("UtilsTest", "isNoneBlank: " + isNoneBlank);
			AppLogger.logDebug("UtilsTest", "equals with ‘Satay’: " + eq);

			AppLogger.logDebug("UtilsTest", "=================================");
		}
	}

	public static void showDialog(Activity activity, int messageId)
	{
	    showDialog(activity, messageId, true);
	}

	public static void showDialog(Activity activity, int messageId, boolean cancelable)
	{
	    // The string is resolved only after the liveness check, so a null activity never reaches
	    // getString.
	    if (isActivityAlive(activity)) {
	        showDialog(activity, activity.getString(messageId), cancelable);
	    }
	}

	public static void showDialog(Activity activity, String message)
	{
		showDialog(activity, message, true);
	}

	public static void showDialog(final Activity activity,
	        final String text, final int dialogType,
            final boolean isCancelable)
    {
        // Liveness is checked on the calling thread only; the posted task does not check again
        // before it builds the dialog.
        if (isActivityAlive(activity)) {
            activity.runOnUiThread(new ShowDialogTask(dialogType, activity, isCancelable, text));
        }
    }

	public static void showDialog(final Activity activity,
	        final String text, final boolean isCancelable)
	{
		/*
		 * Only show the dialog while the activity is alive
		 * */
		if (isActivityAlive(activity)) {
		    // The warning and info variants differ from this one only in the dialog type they
		    // pass.
		    showDialog(activity, text, StatusDialogBuilder.TYPE_INFORMATION, isCancelable);
		}
	}

	public static void showToast(Activity activity, int messageId)
	{
	    if (isActivityAlive(activity)) {
	        String message = activity.getString(messageId);
	        showToast(activity, message);
	    }
	}

	public static void showToast(final Activity activity, final String message)
	{
		/*
		 * Only show the toast while the activity is alive
		 * */
		if (isActivityAlive(activity))
		{
			activity.runOnUiThread(new ShowToastRunnable(activity, message));
		}
	}

	/**
     * Broadcasts the given message to the registered receivers
     * */
    static void broadcastMessage(Context context, String message)
    {
        // Receivers registered for DISPLAY_MESSAGE_ACTION read the text from the EXTRA_MESSAGE
        // extra.
        Intent intentNotification = new Intent(DISPLAY_MESSAGE_ACTION);
        intentNotification.putExtra(EXTRA_MESSAGE, message);
        intentNotification.setPackage(context.getPackageName());

        context.sendBroadcast(intentNotification);
    }

	/**
	 * A method to make a call to activity to refresh data
	 * */
	public static void postToActivity(final LoadingScreen loadableScreen, Activity activity)
	{
		//Check if activity is currently running
		if (isActivityAlive(activity) && loadableScreen != null)
		{
			activity.runOnUiThread(new RefreshRunnable(loadableScreen));
		}
	}

	/**
	 * Run given runnable in main thread
	 *
	 * @param runnable
	 */
	public static void runOnMainThread(Runnable runnable) {
	    // On the main thread the runnable runs synchronously, before this method returns.
	    // Elsewhere it is queued.
	    if (Looper.myLooper() == Looper.getMainLooper()) {
	        runnable.run();
	    } else {
	        mainHandler.post(runnable);
	    }
	}

	/**
     * Run given runnable in main thread with delay
     *
     * @param runnable
     * @param delayMillis delay time in millis
     */
    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        // This always queues, even on the main thread. A delay of 0 still defers the runnable
        // until the current message finishes.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Remove given runnable from pending runnable queue
     *
     * @param runnable
     */
    public static void removeFromMainThread(Runnable runnable) {
        // Only cancels runnables still queued on mainHandler. A runnable that the one-argument
        // runOnMainThread ran synchronously cannot be cancelled.
        mainHandler.removeCallbacks(runnable);
    }


    /**
     * A method to check whether activity is currently running
     * or has been destroyed by system
     *
     */
    @TargetApi(17)
    public static boolean isActivityAlive(Activity activity) {
        boolean isAlive = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                    activity != null && !activity.isFinishing() && !activity.isDestroyed() :
                    activity != null && !activity.isFinishing();
        } else {
            isAlive = activity != null && !activity.isFinishing();
        }
        return isAlive;
    }



	/**
	 * A method to check the network connection
	 * */
	public static boolean isNetworkConnected(Context context)
	{
		boolean connectionValue = false;

		// Any failure, such as a null context, is logged and reported as not connected.
		try
		{
			final ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			//Test Mobile Network, if null, ignore
			final NetworkInfo infoMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// getNetworkInfo returns null on devices without that network type. WiFi is queried
			// only when mobile is not connected, and WiMAX is never considered.
			if (infoMobile != null && infoMobile.getState() == NetworkInfo.State.CONNECTED)
			{
				connectionValue = true;
			}
			else
			{
				//Test to make sure WiFi network is connected
				final NetworkInfo infoWifi = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (infoWifi != null && infoWifi.getState() == NetworkInfo.State.CONNECTED)
				{
					connectionValue = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return connectionValue;
	}

	/**
	 * Returns true if a CharSequence is empty (length == 0) or null.
	 * <p/>
	 * <pre>
	 * StringUtils.isEmpty(null)      = true
	 * StringUtils.isEmpty(&quot;&quot;)        = true
	 * StringUtils.isEmpty(&quot; &quot;)       = false
	 * StringUtils.isEmpty(&quot;bob&quot;)     = false
	 * StringUtils.isEmpty(&quot;  bob  &quot;) = false
	 * </pre>
	 * <p/>
	 * <p>It does not trim the CharSequence.
	 * That functionality is available in isBlank().</p>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is empty or null
	 */
	public static boolean isEmpty(final CharSequence cs)
	{
		return cs == null || cs.length() == 0;
	}

	/**
	 * <p>Compares two CharSequences, returning {@code true} if they represent
	 * equal sequences of characters.</p>
	 * <p/>
	 * <p>{@code null}s are handled without exceptions. Two {@code null}
	 * references are considered to be equal. The comparison is case sensitive.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.equals(null, null)   = true
	 * StringUtils.equals(null, "abc")  = false
	 * StringUtils.equals("abc", null)  = false
	 * StringUtils.equals("abc", "abc") = true
	 * StringUtils.equals("abc", "ABC") = false
	 * </pre>
	 *
	 * @param cs1 the first CharSequence, may be {@code null}
	 * @param cs2 the second CharSequence, may be {@code null}
	 * @return {@code true} if the CharSequences are equal (case-sensitive), or both {@code null}
	 * @see Object#equals(Object)
	 */
	public static boolean equals(final CharSequence cs1, final CharSequence cs2)
	{
		// Identity covers two nulls, so equals(null, null) is true.
		if (cs1 == cs2)
		{
			return true;
		}
		if (cs1 == null || cs2 == null)
		{
			return false;
		}
		// Two Strings use String.equals. Other CharSequence types are compared character by
		// character below.
		if (cs1 instanceof String && cs2 instanceof String)
		{
			return cs1.equals(cs2);
		}
		// Sequences of different length can never be equal
		if (cs1.length() != cs2.length())
		{
			return false;
		}
		// Both lengths are equal at this point, so the region spans every character and stays in
		// bounds.
		return regionMatches(cs1, false, 0, cs2, 0, Math.max(cs1.length(), cs2.length()));
	}

	/**
	 * <p>Checks that the CharSequence does not contain any character of the
	 * given String.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.containsNone(null, *)       = true
	 * StringUtils.containsNone(*, null)       = true
	 * StringUtils.containsNone("", *)         = true
	 * StringUtils.containsNone("ab", "")      = true
	 * StringUtils.containsNone("abab", "xyz") = true
	 * StringUtils.containsNone("ab1", "xyz")  = true
	 * StringUtils.containsNone("abz", "xyz")  = false
	 * </pre>
	 *
	 * @param cs         the CharSequence to check, may be null
	 * @param searchChars a String of chars to search for, may be null
	 * @return {@code true} if none of the chars are found or the input is null,
	 * {@code false} otherwise
	 */
	public static boolean containsNone(final CharSequence cs, final String searchChars)
	{
		return cs == null || searchChars == null || containsNone(cs, searchChars.toCharArray());
	}

	/**
	 * <p>Compares a region of one CharSequence with a region of another,
	 * optionally ignoring case.</p>
	 * <p/>
	 * <p>Both CharSequences must be non-null and long enough for the region.</p>
	 *
	 * @param cs     the CharSequence to be processed
	 * @param ignoreCase - whether or not to be case insensitive
	 * @param thisStart  the index to start on the cs CharSequence
	 * @param substring  the CharSequence to be looked for
	 * @param start      the index to start on the substring CharSequence
	 * @param length     character length of the region
	 * @return {@code true} if the specified region matches
	 */
	static boolean regionMatches(final CharSequence cs, final boolean ignoreCase, final int thisStart, final CharSequence substring, final int start, final int length)
	{
		// The fallback loop uses charAt directly, so a region past either end throws instead of
		// returning false. A length of 0 or less matches.
		if (cs instanceof String && substring instanceof String) {
			return ((String)cs).regionMatches(ignoreCase, thisStart, (String)substring, start, length);
		}
		int index1 = thisStart;
		int index2 = start;
		int tmpLen = length;
		while (tmpLen-- > 0) {
			final char c1 = cs.charAt(index1++);
			final char c2 = substring.charAt(index2++);
			if (c1 == c2) {
				continue;
			}
			if (!ignoreCase) {
				return false;
			}
			// Both cases are tried because some characters match only when upper-cased and others
			// only when lower-cased.
			if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
					&& Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * <p>Checks that the CharSequence does not contain any character in the
	 * given set of characters.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.containsNone(null, *)                = true
	 * StringUtils.containsNone(*, null)                = true
	 * StringUtils.containsNone("", *)                  = true
	 * StringUtils.containsNone("ab", '')               = true
	 * StringUtils.containsNone("abab", 'xyz')          = true
	 * StringUtils.containsNone("ab1", 'xyz')           = true
	 * StringUtils.containsNone("abz", 'xyz')           = false
	 * </pre>
	 *
	 * @param cs          the CharSequence to check, may be null
	 * @param searchChars an array of chars to search for, may be null
	 * @return {@code true} if none of the chars are found or the input is null,
	 * {@code false} otherwise
	 */
	public static boolean containsNone(final CharSequence cs, final char... searchChars)
	{
	    boolean noneFound = true;
		// A null or empty sequence, or null or empty search chars, gives true.
		if (cs != null && searchChars != null)
		{
			final int csLen = cs.length();
			final int csLastIndex = csLen - 1;
			final int searchLen = searchChars.length;
			final int searchLastIndex = searchLen - 1;
			char ch;
			for (int i = 0; i < csLen; i++) {
				ch = cs.charAt(i);
				for (int j = 0; j < searchLen; j++) {
					// A high surrogate counts as found only if it is the last search char or the
					// next chars of both sides also match. Example: "ab" with 'x','b' gives false
					// at i = 1.
					if (searchChars[j] == ch && (!Character.isHighSurrogate(ch) || j == searchLastIndex || (i < csLastIndex && searchChars[j + 1] == cs.charAt(i + 1)))) {
						noneFound = false;
						break;
					}
				}
			}
		}
		return noneFound;
	}

	/**
	 * <p>Checks if any of the CharSequences are empty (""), null or whitespace only.</p>
	 * <p/>
	 * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.isAnyBlank((String) null)    = true
	 * StringUtils.isAnyBlank((String[]) null)  = false
	 * StringUtils.isAnyBlank(null, "foo")      = true
	 * StringUtils.isAnyBlank(null, null)       = true
	 * StringUtils.isAnyBlank("", "bar")        = true
	 * StringUtils.isAnyBlank("bob", "")        = true
	 * StringUtils.isAnyBlank("  bob  ", null)  = true
	 * StringUtils.isAnyBlank(" ", "bar")       = true
	 * StringUtils.isAnyBlank(new String[] {})  = false
	 * StringUtils.isAnyBlank(new String[]{""}) = true
	 * StringUtils.isAnyBlank("foo", "bar")     = false
	 * </pre>
	 *
	 * @param css the CharSequences to check, may be null or empty
	 * @return {@code true} if any of the CharSequences are empty or null or whitespace only
	 */
	public static boolean isAnyBlank(final CharSequence... css)
	{
	    // A null or empty array is not "any blank". Passing a single null String builds the array
	    // {null}, which is blank.
	    boolean isAnyBlank = true;
		if (isEmpty(css)) {
		    isAnyBlank = false;
		} else {
		    for (final CharSequence cs : css) {
		        if (isBlank(cs)) {
		            // The first blank element ends the scan.
		            return isAnyBlank;
		        }
		    }
		    isAnyBlank = false;
		}
		return isAnyBlank;
	}

	/**
	 * <p>Checks if an array is null or has no elements.</p>
	 *
	 * @param objs the array to check, may be null
	 * @return true if the array is {@code null} or of length 0
	 */
	public static boolean isEmpty(final Object[] objs)
	{
		return objs == null || objs.length == 0;
	}

	/**
	 * <p>Concatenates two arrays into a new instance.</p>
	 * <p/>
	 * <p>The new array contains all of the element of {@code array1} and {@code array2}.
	 * If both arrays are {@code null}, a {@code null} reference is returned.</p>
	 * <p/>
	 * <pre>
	 * ArrayUtils.concat(null, null)   = null
	 * ArrayUtils.concat(new Object[]{1, 2}, new Object[]{3}) = new Object[]{1, 2, 3}
	 * ArrayUtils.concat(new Object[]{null}, new Object[]{null}) = new Object[]{null, null}
	 * ArrayUtils.concat(new Object[]{true, false, false}, new Object[]{'a', "foo", new Object()}) = new Object[]{true, false, false, 'a', "foo", new Object()}
	 * </pre>
	 *
	 * @param <T>    the component type of the array
	 * @param array1 the first array whose elements are added to the new array, may be {@code null}
	 * @param array2 the second array whose elements are added to the new array, may be {@code null}
	 * @return The new array,
	 * {@code null} if both arrays are {@code null}.
	 * The type of the new array is the type of the first array,
	 * unless the first array is null, in which case the type is the same as the second array.
	 * @throws IllegalArgumentException if the array types are incompatible
	 */
	public static <T> T[] concat(final T[] array1, final T... array2)
	{
		// The result is always a new array, even when one side is null, so callers may modify it
		// freely.
		final T[] joinedArray;
		if (array1 == null)
		{
			joinedArray = copyArray(array2);
		}
		else if (array2 == null)
		{
			joinedArray = copyArray(array1);
		}
		else
		{

			// The component type comes from array1. For lengths 3 and 2 the result has length 5,
			// and array2 is copied starting at index 3.
			final Class<?> type1Elem = array1.getClass().getComponentType();
			joinedArray = (T[]) Array.newInstance(type1Elem, array1.length + array2.length);
			System.arraycopy(array1, 0, joinedArray, 0, array1.length);
			try
			{
				System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
			}
			catch (final ArrayStoreException ase)
			{
				// Check if problem was due to incompatible types
				/*
				 * We do this here, rather than before the copy because:
				 * - it would be a wasted check most of the time
				 * - safer, in case check turns out to be too strict
				 */
				final Class<?> joinedArrayComponentType = joinedArray.getClass().getComponentType();
				// Incompatible component types give IllegalArgumentException. Otherwise a single
				// element failed to fit, and the original exception is rethrown.
				if (!joinedArrayComponentType.isAssignableFrom(array2.getClass().getComponentType()))
				{
					throw new IllegalArgumentException("Cannot store " + array2.getClass().getComponentType().getName() + " in an array of " +
					joinedArrayComponentType.getName(), ase);
				}
				throw ase; // No, so rethrow original
			}
		}
		return joinedArray;
	}

	/**
	 * Check the Current Connectivity. In-case of wimax, return 3, wifi return 2, 1 for mobile network. 0 if none is connected.
	 *
	 * @param context context needed to get system service.
	 */
	public static int getConnectivityMode(Context context)
	{
		// Unlike isNetworkConnected, nothing here is caught, so a null context throws.
		final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isWifi = false;
		boolean is3G = false;
		boolean isWimax = false;

		// All three types are queried and logged even when an earlier one is connected.
		final NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.isConnected()) {
			isWifi = true;
		} else if (wifiInfo == null)
		{
			AppLogger.logError(GCM_TAG, "checkConnectivityMode() -TYPE_WIFI NETWORK IS NULL ");
		}

		final NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && mobileInfo.isConnected()) {
			is3G = true;
		} else if (mobileInfo == null)
		{
			AppLogger.logError(GCM_TAG, "checkConnectivityMode() -TYPE_3G NETWORK IS NULL");
		}

		final NetworkInfo wimaxInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if (wimaxInfo != null && wimaxInfo.isConnected()) {
			isWimax = true;
		} else if (wimaxInfo == null)
		{
			AppLogger.logError(GCM_TAG, "checkConnectivityMode() -TYPE_WIMAX NETWORK IS NULL ");
		}

		AppLogger.logDebug(GCM_TAG, String.format("checkConnectivityMode() - isWifi: %s, is3G: %s, isWimax: %s", isWifi, is3G, isWimax));
		// WiFi wins over mobile, and mobile over WiMAX. The results 2, 1, 3 and 0 equal MODE_WIFI,
		// MODE_MOBILE, MODE_WIMAX and MODE_NONE.
		if (isWifi) {
		    return 2;
		} else if (is3G) {
		    return 1;
		} else if (isWimax) {
		    return 3;
		} else {
		    return 0;
		}
	}

	public static void showWarningDialog(Activity activity, int messageId)
    {
        showWarningDialog(activity, messageId, true);
    }

    /**
     * The resource is resolved only while the activity is alive, as in showDialog.
     */
    public static void showWarningDialog(Activity activity, int messageId, boolean cancelable)
    {
        if (isActivityAlive(activity)) {
            showWarningDialog(activity, activity.getString(messageId), cancelable);
        }
    }

    public static void showWarningDialog(Activity activity, String message)
    {
        showWarningDialog(activity, message, true);
    }

    public static void showWarningDialog(Activity activity, String message,
            boolean cancelable)
    {
        if (isActivityAlive(activity)) {
            // Shares showDialog's UI-thread posting and only changes the dialog type.
            showDialog(activity, message, StatusDialogBuilder.TYPE_WARNING, cancelable);
        }
    }

    public static void showInfoDialog(Activity activity, int messageId)
    {
        showInfoDialog(activity, messageId, true);
    }

    public static void showInfoDialog(Activity activity, int messageId, boolean cancelable)
    {
        if (isActivityAlive(activity)) {
            showInfoDialog(activity, activity.getString(messageId), cancelable);
        }
    }

    public static void showInfoDialog(Activity activity, String message)
    {
        showInfoDialog(activity, message, true);
    }

    public static void showInfoDialog(Activity activity, String message,
            boolean cancelable)
    {
        if (isActivityAlive(activity)) {
            // Shares showDialog's UI-thread posting and only changes the dialog type.
            showDialog(activity, message, StatusDialogBuilder.TYPE_ERROR, cancelable);
        }
    }

    /**
	 * <p>Checks if a CharSequence is empty (""), null or whitespace only.</p>
	 * <p/>
	 * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.isBlank(null)      = true
	 * StringUtils.isBlank(&quot;&quot;)        = true
	 * StringUtils.isBlank(&quot; &quot;)       = true
	 * StringUtils.isBlank(&quot;bob&quot;)     = false
	 * StringUtils.isBlank(&quot;  bob  &quot;) = false
	 * </pre>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is null, empty or whitespace only
	 */
	public static boolean isBlank(final CharSequence cs)
	{
		int strLen;
		// Whitespace follows Character.isWhitespace, so a non-breaking space (U+00A0) makes the
		// string non-blank.
		if (cs == null || (strLen = cs.length()) == 0) {
		    return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
			    return false;
			}
		}
		return true;
	}

	/**
	 * <p>Checks if a CharSequence is not empty (""), not null and not whitespace only.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.isNotBlank(null)      = false
	 * StringUtils.isNotBlank(&quot;&quot;)        = false
	 * StringUtils.isNotBlank(&quot; &quot;)       = false
	 * StringUtils.isNotBlank(&quot;bob&quot;)     = true
	 * StringUtils.isNotBlank(&quot;  bob  &quot;) = true
	 * </pre>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is not empty and not null and not whitespace only
	 */
	public static boolean isNotBlank(final CharSequence cs)
	{
		return !isBlank(cs);
	}

	/**
	 * <p>Checks if a CharSequence is not empty ("") and not null.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.isNotEmpty(null)      = false
	 * StringUtils.isNotEmpty(&quot;&quot;)        = false
	 * StringUtils.isNotEmpty(&quot; &quot;)       = true
	 * StringUtils.isNotEmpty(&quot;bob&quot;)     = true
	 * StringUtils.isNotEmpty(&quot;  bob  &quot;) = true
	 * </pre>
	 *
	 * @param cs the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is not empty and not null
	 */
	public static boolean isNotEmpty(final CharSequence cs)
	{
		return !isEmpty(cs);
	}

	/**
	 * <p>Checks if none of the CharSequences are empty (""), null or whitespace only.</p>
	 * <p/>
	 * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.</p>
	 * <p/>
	 * <pre>
	 * StringUtils.isNoneBlank((String) null)    = false
	 * StringUtils.isNoneBlank((String[]) null)  = true
	 * StringUtils.isNoneBlank(null, "foo")      = false
	 * StringUtils.isNoneBlank(null, null)       = false
	 * StringUtils.isNoneBlank("", "bar")        = false
	 * StringUtils.isNoneBlank("bob", "")        = false
	 * StringUtils.isNoneBlank("  bob  ", null)  = false
	 * StringUtils.isNoneBlank(" ", "bar")       = false
	 * StringUtils.isNoneBlank(new String[] {})  = true
	 * StringUtils.isNoneBlank(new String[]{""}) = false
	 * StringUtils.isNoneBlank("foo", "bar")     = true
	 * </pre>
	 *
	 * @param css the CharSequences to check, may be null or empty
	 * @return {@code true} if none of the CharSequences are empty or null or whitespace only
	 */
	public static boolean isNoneBlank(final CharSequence... css)
	{
		// A null or empty array gives true, the inverse of isAnyBlank.
		return !isAnyBlank(css);
	}

	/**
	 * <p>Copies the specified array, handling {@code null}.</p>
	 * <p/>
	 * <p>The objects in the array are not cloned, thus there is no special
	 * handling for multi-dimensional arrays.</p>
	 * <p/>
	 * <p>This method returns {@code null} for a {@code null} input array.</p>
	 *
	 * @param <T>   the component type of the array
	 * @param array The array to shallow clone, may be {@code null}
	 * @return The cloned array, {@code null} if {@code null} input
	 */
	public static <T> T[] copyArray(final T[] array)
	{
		// The copy is shallow. The elements themselves are shared with the source array.
		return array == null ? null : array.clone();
	}

	public static int getScreenDensity(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		// Dots per inch of the default display. The baseline density is 160.
		return metric.densityDpi;
	}

}
