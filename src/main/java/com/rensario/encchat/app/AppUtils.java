/*
 * Static helpers used across the app: reading device contacts and normalizing phone numbers,
 * showing simple dialogs, MD5 hashing in three output forms, HHmm time strings, plain HTTP text
 * fetch and file download, and device and telephony info. resetApplicationState is the one
 * multi-step routine. It resets the contact and chat singletons, disconnects, and wipes
 * preferences, notes, and external and private files, and it empties the databases last. Debug
 * output from these helpers goes through logDebug, which writes nothing when
 * AppSettings.loggingEnabled is false. getCurrentHourMinute produces the same HHmm form that
 * isTimeDifferenceExceeded parses.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.gsm.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.celcom.PhoneBookUtil;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.sms.scenc.notepad.NotesFragment;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.ByteArrayBuffer;

public class AppUtils {
	
	static private String logTag="JuzChatUtility";
	
	
	/**
	 * Returns a four-digit code in 1000–9999, since nextInt(9000) yields 0–8999 and 1000 is added.
	 */
	public static int randomCode() {
		int randomNum = new SecureRandom().nextInt(9000) + 1000;
		if (randomNum == 10000)
			randomNum = 9999;
		return randomNum;

	}

	/**
	 * Item taps reach listener with the tapped item's index; returns the shown dialog, or null if
	 * building or showing it throws.
	 */
	public static AlertDialog showListDialog(Context con, String[] options,
			String title, DialogInterface.OnClickListener listener) {

		try {
			StatusDialogBuilder builder = new StatusDialogBuilder(con);

			builder.setTitle(title);
			builder.setItems(options, listener);
			return builder.show();
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
		return null;
	}

	/**
	 * Returns one map per phone-number row of the contacts provider, so a contact with two numbers
	 * gives two entries, ordered by display name ignoring case. Each map has NAME, NUMBER,
	 * CONTACT_ID, FORMATTEDNUMBER, EMAIL and RAWID, and EMAIL is an empty string when the contact
	 * has no address. A second query per row fetches the contact's email addresses.
	 */
	public static ArrayList<HashMap<String, String>> getPhoneContacts(Context con, String country) {

		ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
		Cursor phones = con.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null,
				"display_name COLLATE NOCASE ASC");
		String name, number, id, raw_id;

		while (phones.moveToNext()) {
			if (Integer.parseInt(phones.getString(phones.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER))) > 0) {

				HashMap<String, String> phoneEntity = new HashMap<String, String>();
				name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
				number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
				id = phones.getString(phones.getColumnIndex(Phone.CONTACT_ID));
				raw_id = phones.getString(phones.getColumnIndex(Phone.RAW_CONTACT_ID));

				Cursor emails = con.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
						new String[] { id }, null);
				String emailAddress = "";
				while (emails.moveToNext()) {
					// the last address found is kept
					emailAddress = emails.getString(emails
							.getColumnIndex(Email.DATA));
				}
				emails.close();

				phoneEntity.put("NAME", name);
				phoneEntity.put("NUMBER", number);
				phoneEntity.put("CONTACT_ID", id);
				// A number that cannot be parsed for the given country comes back empty, and the
				// whole entry is then left out of the list.
				String formattedNumber = toFullNumber(number, country);
				if (!TextUtils.isEmpty(formattedNumber)) {
					phoneEntity.put("FORMATTEDNUMBER", formattedNumber);
					phoneEntity.put("EMAIL", emailAddress);
					phoneEntity.put("RAWID", raw_id);

					contactList.add(phoneEntity);
				}
			}
		}
		phones.close();

		return (contactList);
	}

	/**
	 * Joins country code and national number with no plus sign or separators; for example, country
	 * code 60 and national number 123456789 give "60123456789". Returns an empty string when
	 * parsing fails.
	 */
	public static String toFullNumber(String number, String country) {
		String formattedNumber = "";
		try {
			Phonenumber.PhoneNumber phoneNumber;
			phoneNumber = PhoneBookUtil.parsePhoneNumber(number, country);
			formattedNumber = String.valueOf(phoneNumber.getCountryCode()) + phoneNumber.getNationalNumber();
		} catch (NumberParseException e) {
		}

		return formattedNumber;
	}

	/**
	 * FLAG_SECURE keeps this window out of screenshots and off non-secure displays; any failure to
	 * set it is ignored.
	 */
	public static void enableSecureWindow(Activity activity) {

		try {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		} catch (Exception e) {
		}
	}

	/**
	 * Only forwards to OfflineManager.onActivityStart for the given context.
	 */
	public static void releaseResources(Context con) {
		OfflineManager.getInstance(con).onActivityStart();
	}

	/**
	 * Shows a non-cancelable message dialog with a single button that only
	 * closes it.
	 */
	public static  void showMessageDialog(Context con, String title,
			String message, String buttonLabel) {

		StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(con);

		statusDialogBuilder.setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(buttonLabel, new NoOpClickListener());

		statusDialogBuilder.show();
	}

	/**
	 * Walks the tree depth-first and clears each background drawable's callback so the drawable
	 * drops its reference to the view. Children are visited before removeAllViews, because after
	 * removal getChildCount would be zero and the subtree would be skipped.
	 */
	public static void recycleView(View view) {

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				recycleView(((ViewGroup) view).getChildAt(i));
			
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Deletes the given file, or the directory and everything inside it.
	 */

	public static void deleteRecursively(File file) {

		if (file != null && file.exists()) {

			if (file.isDirectory()) {

				File[] files = file.listFiles();
				// Children are deleted first because File.delete fails on a non-empty directory;
				// failed deletes are not reported.
				for (File f : files)
					deleteRecursively(f);
			}
			file.delete();
		}
	}

	/**
	 * To send sms
	 * */
	public static void sendSms(String phone_no, String message, Context con) {
		// Sends the message as a single part with no sent or delivery intents, so the caller gets
		// no result back.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phone_no, null, message, null, null);

	}

	/**
	 * Returns true when time2 is more than one minute after time1, both given as HHmm. "1200" and
	 * "1202" give 120000 ms, so true; "1200" and "1201" give exactly 60000, so false. A time2
	 * earlier than time1 gives a negative difference and false, and any parse failure also returns
	 * false.
	 */
	public static boolean isTimeDifferenceExceeded(String time1, String time2) {

		boolean value = false;

		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HHmm", TimeStampFormatter.LOCALE_US);
			
			logDebug(logTag, "time1 : "+time1);
			logDebug(logTag, "time2 : "+time2);

			Date a = formatter.parse(time1);
			Date b = formatter.parse(time2);

			long difference = b.getTime() - a.getTime();
			
			logDebug(logTag, "Difference : "+difference);


			long _seconds = difference;
			if (_seconds > (60 * 1000)) {
				value = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Raw 16-byte MD5 of the string's bytes in the platform default charset; returns null if the
	 * digest cannot be created.
	 */
	public static byte[] md5Bytes(String s) {
		byte[] messageDigest=null;
		
		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			messageDigest = digest.digest();

		} catch (Exception e) {
			AppLogger.logError("EncChatUtility", "md5_binary:e:" + e);
		}
		return messageDigest;
	}
	
	/**
	 * Both telephony getters need the phone-state permission and may return null.
	 */
	public static String getImei(Context context) {
		return ((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static String getImsi(Context context) {
		return ((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	/**
	 * When the model already starts with the manufacturer name, only the model is returned, so the
	 * manufacturer is not repeated; both parts go through capitalize.
	 */
	public static String getDeviceName() {
	      String manufacturer = Build.MANUFACTURER;
	      String model = Build.MODEL;
	      if (model.startsWith(manufacturer)) {
	          return capitalize(model);
	      } else {
	          return capitalize(manufacturer) + " " + model;
	      }
	  }
	  public static String getAndroidVersion() {
	      return Build.VERSION.RELEASE;
	  }

	  /**
	   * The device's offset from UTC in whole hours, e.g. "8" at UTC+8 and "-5" at UTC-5.
	   */
	  public static String getTimezoneOffsetString() {
	      // Integer division truncates toward zero: UTC+5:30 gives 19800000 / 3600000 = 5, and
	      // UTC-3:30 gives -3. The offset is taken for the current moment, so it includes daylight
	      // saving when that is in effect.
	      return String.valueOf(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
	  }
	  

	  /**
	   * Null or empty input gives ""; otherwise only the first character is upper-cased and the
	   * rest is kept as it is.
	   */
	  private static String capitalize(String model) { 

		  if (model==null || model.length()==0)
			  model="";
		  else {
		      char first = model.charAt(0);
		      if (Character.isUpperCase(first)) {
		          
		      } else {
		          model = Character.toUpperCase(first) + model.substring(1);
		      }
		      
		  }
		  return model;
	   }
	/**
	 * Hex MD5 that is always 32 characters when hashing succeeds, because each byte is zero-padded
	 * to two digits (byte 0x0A gives "0a"). Returns an empty string if hashing fails.
	 */
	public static String md5Padded(String str) {

		String sb = "";
		try { // Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(str.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {

				String result = Integer.toHexString(0xFF & messageDigest[i]);
				if (result.length() == 1) {
					hexString.append('0');
				}

				hexString.append(result);
			}
			sb = hexString.toString();

		} catch (Exception e) {
			AppLogger.logError("JuzChatUtility", "md5_force32:e:" + e);

		}

		return sb;
	}

	/**
	 * MD5 hash as hex text without leading zeros.
	 */
	public static String md5Hex(String str) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] bytes = str.getBytes();
		digest.update(bytes, 0, bytes.length);
		return new BigInteger(1, digest.digest()).toString(16);
	}
	
	
    
	/**
	 * Runs on the application context. The connection is closed and the contact and chat
	 * singletons are reset before any stored data is removed. clearPrivateCache skips the
	 * databases folder, and resetStores empties those tables as the final step.
	 */
	public static void resetApplicationState(Context con) {
		Context context = con.getApplicationContext();

		// reset contact
		ContactManager.resetInstance();

		// reset chat list
		ConversationListManager.resetInstance();

		// reset caches
		initImageCaches(context);

		// immediate remove deleted notes
		clearNotes(context);

		initServices(context);

		// delete the app folder on external storage
		clearExternalStorage();

		// detect application path and delete folder except database and library
		clearPrivateCache(context);

		// reset database
		resetStores(context);

	}

	/**
	 * Closes the server connection before resetting the avatar image loader.
	 */
	private static void initImageCaches(Context context) {
		// disconnect
		ConnectionManager.getInstance(context).disconnect();
		com.rensario.ec.encchat.util.img.AvatarImageLoader.getInstance(context)
				.resetLoader();

	}

	private static void clearNotes(Context context) {
		// remove all the entries inside notepad provider
		NotesFragment.deleteAllNotes(context);
	}

	/**
	 * Being public, it can also be called on its own; it wipes the session, cached settings,
	 * offline activation data and every preference store without touching files or databases. The
	 * AppSettings cleared here is the one in the settings package, not the static class of the
	 * same name in this package.
	 */
	public static void initServices(Context context) {
		// clear session
		com.rensario.encchat.settings.AppSettings.clearAll();

		// clear settings cache
		app.settings.SettingsCache.clearCache();
		// clear activation
		enc.dallas.krypto.activation.ActivationUtility.resetOfflineCache();
		// clear AppPreference
		AppPreferences.initInstance(context).clearAll();
		// clear SettingsPreference
		SettingsPreference.getInstance(context).clearAll();
		// clear mail
		enc.dallas.kryptonemail.account.AccountPrefs.getInstance(context).clear();
	}

	/**
	 * Deletes DataAccessUtil.ROOT_DIR under the external storage root, together with everything
	 * inside it.
	 */
	private static void clearExternalStorage() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ DataAccessUtil.ROOT_DIR;
		File directory = new File(path);
		AppUtils.deleteRecursively(directory);
	}

	/**
	 * The cache directory's parent is the app's private data directory. Every entry there except
	 * lib and databases is deleted, including the cache directory itself.
	 */
	private static void clearPrivateCache(Context context) {
		File cache = context.getCacheDir();
		File appDirectory = new File(cache.getParent());

		if (appDirectory.exists()) {
			String[] fileNames = appDirectory.list();
			for (String fileName : fileNames) {
				if (!fileName.equals("lib") && !fileName.equals("databases")) {
					deleteRecursively(new File(appDirectory, fileName));
				}
			}
		}
	}

	/**
	 * Drops the contact database tables and clears the mail account tables; the database files
	 * themselves were left in place by clearPrivateCache.
	 */
	private static void resetStores(Context context) {

		// clear db for both
		ContactDatabase.getInstance(context).dropAllTables();

		enc.dallas.kryptonemail.account.DatabaseHelper.getInstance(context)
				.clearAllTables();

	}
	
	/**
	 * Logs under the fixed tag JuzChatUtility with the caller's tag in brackets, so tag X and msg
	 * hi log "[X]:hi". Nothing is written when AppSettings.loggingEnabled is false.
	 */
	public static void logDebug(String tag, String msg){
		
		try {
			if (AppSettings.loggingEnabled) {
				AppLogger.logInfo("JuzChatUtility", "[" + tag + "]:" + msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Asks the contacts provider's PhoneLookup filter whether any contact has this number. Returns
	 * false for null or empty input, for no match, or when any exception occurs.
	 */
	public static boolean isContactExists(Context context, String number) {
		try {
			// number is the phone number
			if (number == null || number.isEmpty())
				return false;

			Uri lookupUri = Uri.withAppendedPath(
			        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
			        Uri.encode(number));
			final String[] projection = new String[]{
			        ContactsContract.PhoneLookup._ID,
			        ContactsContract.PhoneLookup.NUMBER,
			        ContactsContract.PhoneLookup.DISPLAY_NAME
			        };

			Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);

			try {
			   if (cursor.moveToFirst()) {
			      return true;
			   }
			} finally {
			   if (cursor != null) {
			      cursor.close();
			   }
			}

		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}

		return false;
	}

	/**
	 * Current time as 24-hour HHmm, so 14:05 gives "1405", the form isTimeDifferenceExceeded
	 * parses.
	 */
	public static String getCurrentHourMinute(){
		String tt = "";

		SimpleDateFormat formatter = new SimpleDateFormat("HHmm", TimeStampFormatter.LOCALE_US);

		Date day = new Date();

		logDebug(logTag, "getCurrentTime formatter.format(day) : "+formatter.format(day));

		tt = formatter.format(day);

		return tt;
	}

	/**
	 * Current time in 12-hour form with a lower-case marker and no space, so 14:05 gives "2:05pm".
	 */
	public static String getFormattedTime(){

		SimpleDateFormat formatter = new SimpleDateFormat("h:mm", TimeStampFormatter.LOCALE_US);
		SimpleDateFormat amPmFormatter = new SimpleDateFormat("a", TimeStampFormatter.LOCALE_US);

		Date day = new Date();

		return formatter.format(day)+amPmFormatter.format(day).toLowerCase();
	}
	
	/**
	 * Returns the whole body with each line followed by the system line separator, so non-empty
	 * text ends with one. The body is decoded in the default charset. A bad URL throws
	 * URISyntaxException, and network or read errors throw IOException. The finally block closes
	 * the reader on error paths too.
	 */
	public static String fetchUrlText(String url) throws IOException, URISyntaxException
    {
        BufferedReader inputStream = null;
         
        try {
               HttpClient httpclient = new DefaultHttpClient();
               httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");

               HttpGet httpGet = new HttpGet();
               httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");

               HttpResponse response;

               httpGet.setURI(new URI(url));
               response = httpclient.execute(httpGet);

               inputStream = new BufferedReader(new InputStreamReader(
                                response.getEntity().getContent()));

               StringBuffer stringBuffer = new StringBuffer("");
               String line = "";
               String NL = System.getProperty("line.separator");
               while ((line = inputStream.readLine()) != null) {
                        stringBuffer.append(line + NL);
               }
               inputStream.close();

               String result = stringBuffer.toString();

               return result;
	        }
	        finally
	        {
	            if (inputStream != null) {
	                try {
	                    inputStream.close();
	                } catch (IOException e) {
	                }
	            }
	        }

      }

	/**
	 * Buffers the whole response in memory one byte at a time, then writes it to fileName and
	 * replaces any existing file, so the file is created only after the download completes. Any
	 * IOException, including a malformed URL, is logged and not rethrown, so the caller cannot
	 * tell a failure from success.
	 */
	public static void downloadFile(String uRl, String fileName) {

        URL url;
		try {
			url = new URL(uRl);

           // the file to write to
          File file = new File(fileName);    
		
            long startTime = System.currentTimeMillis();
            logDebug("ImageManager", "download begining");
            logDebug("ImageManager", "download url:" + url);
            logDebug("ImageManager", "downloaded file name:" + fileName);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            InputStream is = ucon.getInputStream();
            FileOutputStream fos = null;
            try {
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0; 
            while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
            }

            /* Write the bytes read to the file. */
            fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            // Elapsed time is logged in whole seconds, so a 900 ms download shows 0.
            logDebug("ImageManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            } finally {
                // The input stream is closed first, and the output stream is still closed even if
                // that throws.
                try {
                    is.close();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }

          } catch (IOException e) {
                  logDebug("ImageManager", "Error: " + e);
          }	
		
	}
	
	public static String removeDomain(String recipient) {
		if(recipient != null) {
		    //remove domain
		    int index = recipient.indexOf('@');
		    if (index>0) {
		    	recipient = recipient.substring(0, index);
		    }
		}
	   
		
		return recipient;
	}
	


	/**
	 * A static map image of the given point, width x half the width pixels, with a marker on it.
	 */
	public static String getMapImageUrl(String latitude, String longitude, int width) {
		// For example, width 600 gives size=600x300; the coordinates are inserted exactly as
		// given.
		return "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude
				+ "&zoom=15&size=" + width + "x" + (width / 2) + "&markers=" + latitude + "," + longitude;
	}

	/**
	 * The id a contact is kept under: a user's JID loses the IM domain and the resource
	 * ("bob@host/phone" gives "bob"); a room JID (conference domain) comes back as it is, with the
	 * occupant after "/", for the room handling to read.
	 */
	public static String getCleanConfId(String jid) {
		// A null jid, or any jid containing AppConfig.HOLDER_VALUE_F, is returned unchanged.
		if (jid == null || jid.contains(AppConfig.HOLDER_VALUE_F)) {
			return jid;
		}
		// Every occurrence of HOLDER_VALUE_E is removed before the text is cut at the first '/'.
		String id = jid.replace(AppConfig.HOLDER_VALUE_E, "");
		int slash = id.indexOf('/');
		return slash >= 0 ? id.substring(0, slash) : id;
	}
}
