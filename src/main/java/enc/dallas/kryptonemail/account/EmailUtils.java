/*
 * Static helpers for the mail account: server requests for delete status, JID lookup and
 * stored-account checks, and wiping the local account. They also decode MIME encoded-word headers,
 * validate addresses, show error dialogs and check whether the app is in front. resetAccount()
 * ties several of these together. It releases EmailLoader, clears database tables, prefs, alarms
 * and the image cache, and then marks the reset in AccountPrefs. registerMailcapHandlers() is the
 * only instance method.
 */
package enc.dallas.kryptonemail.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.model.AccountConfig;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.internet.MimeUtility;

public final class EmailUtils {

    /**
     * Server error codes that showErrorMessage() maps to their own dialogs.
     */
    public static final String ERROR_ADDRESS_IN_USE = "8203";
    public static final String ERROR_ACCOUNT_NOT_FOUND = "9002";
    public static final String ERROR_INVALID_EMAIL = "8201";

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    /**
     * Sends the delete request, lets the handler process any error, and returns the status code
     * parsed from the response.
     */
    public static int fetchStatusCode(Context mContext, String emailAddress, int emailId) {
        String result = ServerApi.requestEmailDelete(mContext, emailAddress, emailId);
        JsonResultHandler jsonHandler = new JsonResultHandler(result);
        jsonHandler.handleError();
        return jsonHandler.getStatusCode();
    }

    /**
     * Returns "" in secure mode without any request, and null when the response reports an error.
     * Otherwise it returns the JID from the ACCOUNT object, which can be empty. The JID, host and
     * email placeholders in the URL are filled with URL-encoded values. If an exception occurs
     * before the JID is read, the result stays null.
     */
    public static String fetchAccountJid(Context mContext, String emailAddress) {
        if (com.rensario.encchat.app.AppConfig.IS_SECURE_MODE) {
            return "";
        }
        String accountJid = null;
        try {
            String fetchedAccountJid = ChatService.getCurrentJid(mContext);
            String uploadKeyUrl = com.rensario.encchat.app.AppConfig.USER_INFO_EMAIL_URL.replace("[JID]", URLEncoder.encode(fetchedAccountJid, "UTF-8"));
            uploadKeyUrl = uploadKeyUrl.replace("[HOST]", URLEncoder.encode(
                    com.rensario.encchat.app.AppConfig.HOLDER_VALUE_D, "UTF-8"));
            String emailParam = URLEncoder.encode(emailAddress, "UTF-8");
            uploadKeyUrl = uploadKeyUrl.replace("[EMAIL]", emailParam);

            String authToken = "[TOKEN]";
            CustomHttpClient httpClient = new CustomHttpClient();
            String responseString = httpClient.postSimple(uploadKeyUrl, authToken, mContext);
            JsonResultHandler respHandler = new JsonResultHandler(responseString);
            if (respHandler.hasError())
                return null;
            JSONObject jsonObject = respHandler.getJsonObject("ACCOUNT");
            accountJid = jsonObject.optString("JID");
            if (!TextUtils.isEmpty(accountJid)) {
                //insert retrieved account Jid against email in jz_contacts table
                DbFacade.updateEmailInTable(mContext, "jz_contacts", emailAddress, accountJid);
            }
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass", "uploadMUCKeyToServer:e:" + e);
        }
        return accountJid;
    }

    /**
     * Order matters. The loader is released first so a running pass sees itself destroyed; then
     * tables, prefs and images are cleared. The reset flag and account id -1 are written after the
     * prefs are cleared, so they survive, and id -1 also ends the loop in
     * EmailLoader.loadMessages(). A null context or a negative id does nothing.
     */
    public static void resetAccount(Context context, int accountId) {
        if (context != null && accountId >= 0) {
            EmailLoader instance = EmailLoader.getInstance(context);
            instance.release();
            removeAccountData(context, accountId);
            deleteImageCache();
            AccountPrefs am = AccountPrefs.getInstance(context);
            am.setResetState(true);
            am.setCurrentAccountId(-1);
        }
    }


    /**
     * Depth-first: children are deleted before their directory, because File.delete() does not
     * remove a non-empty directory.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Codes are compared ignoring case. "-2" shows the no-connection message, and any code not
     * listed falls through to the has-connection message.
     */
    public static void showErrorMessage(String errorCode, Activity context) {
        if (errorCode.equalsIgnoreCase("9001")) {
            Validator.showInfoDialog(context,
                    KryptoApplication.getInstance().getResources()
                            .getString(R.string.Invalid_Parameter));
        } else if (errorCode.equalsIgnoreCase("9100")) {
            Validator.showInfoDialog(context,
                    KryptoApplication.getInstance().getResources()
                            .getString(R.string.General_Error));
        } else if (errorCode.equalsIgnoreCase(ERROR_ADDRESS_IN_USE)) {
            Validator.showInfoDialog(context,
                    KryptoApplication.getInstance().getResources()
                            .getString(R.string.address_already_registered));
        } else if (errorCode.equalsIgnoreCase(ERROR_ACCOUNT_NOT_FOUND)) {
            Validator.showInfoDialog(context,
                    KryptoApplication.getInstance().getResources()
                            .getString(R.string.Account_Not_Found));
        } else if (errorCode.equalsIgnoreCase(ERROR_INVALID_EMAIL)) {
            Validator.showInfoDialog(context,
                    KryptoApplication.getInstance().getResources()
                            .getString(R.string.Invalid_Email_Address));
        } else if (errorCode.equalsIgnoreCase(String.valueOf(-2))) {
            Validator.showInfoDialog(context, R.string.no_connection_message);
        } else {
            Validator.showInfoDialog(context, R.string.has_connection_message);
        }
    }

    /**
     * Only the top running task is requested; the result is true only when its top activity
     * belongs to another package. An empty list gives false.
     */
    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager actvityManager = (ActivityManager) context
                .getSystemService(Activity.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> task = actvityManager
                .getRunningTasks(1);

        if (!task.isEmpty()) {
            ActivityManager.RunningTaskInfo taskTop = task.get(0);
            String packageName = taskTop.topActivity.getPackageName();

            if (!packageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * matches() requires the whole string to fit the pattern, not just part of it.
     */
    public static boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * The end of the first encoded word is searched for only after its charset and encoding '?'
     * marks, so a "?=" inside those fields is not taken as the end. A string that has no encoded
     * word, or is exactly one, is unfolded and decoded directly; if that throws, the input is
     * returned unchanged.
     */
    public static String decodeHeader(String s) {
        if (!TextUtils.isEmpty(s)) {
            int begin = s.indexOf("=?");
            int end = s.indexOf("?=");
            if (begin >= 0) {
                int c = s.indexOf('?', begin + 2);
                int q = c < 0 ? -1 : s.indexOf('?', c + 1);
                if (q >= 0) end = s.indexOf("?=", q + 1);
            }
            boolean hasEncodedWord = (begin >= 0 && end >= 0 && begin <= end);
            boolean isOneEncodedWord = (begin == 0) && (end == s.length() - "?=".length());
            if (!hasEncodedWord || isOneEncodedWord) {
                try {
                    return MimeUtility.decodeText(MimeUtility.unfold(s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String pre, next, decoded;
                pre = s.substring(0, begin);
                decoded = s.substring(begin, end + "?=".length());
                next = s.substring(end + "?=".length());
                // Example: "Re: =?UTF-8?Q?x?= y" becomes "Re: " + decode("=?UTF-8?Q?x?=") +
                // decode(" y"). The middle piece starts at "=?" and ends at the first "?=" after its
                // encoding field, so it
                // takes the direct path. Every recursive call gets a shorter string.
                decoded = pre + decodeHeader(decoded) + decodeHeader(next);
                return decoded;
            }
        }
        return s;
    }

    /**
     * The cache directory sits under the external storage root; it is deleted only if it exists.
     */
    private static void deleteImageCache() {
        File path = new File(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Email Images/");
        if (path.exists()) {
            deleteRecursively(path);
        }
    }

    /**
     * Prefs are cleared and the session and wifi alarms cancelled only when every table was
     * cleared. Otherwise a toast is shown and prefs and alarms are left as they are.
     */
    private static void removeAccountData(Context mContext, int accountId) {
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(mContext);
        AccountConfig mAccSettingsActivity = new AccountConfig();
        mDbHelper.getAccount(accountId);
        if (mDbHelper.clearAllTables()) {
            AccountPrefs.getInstance(mContext.getApplicationContext()).clear();
            AutoDownloadScheduler scheduler = new AutoDownloadScheduler(mContext.getApplicationContext());
            scheduler.cancelSessionAlarm();
            scheduler.cancelWifiAlarm();
        } else {
            Toast.makeText(mContext,
                    KryptoApplication.getInstance().getResources()
                            .getString(R.string.cant_delete), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * True when any running process with this app's uid has foreground importance.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.uid == context.getApplicationInfo().uid &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any response without an error counts as stored.
     */
    public static boolean isAccountStored(Context mContext, String emailAddress) {
        String jsonReslt = ServerApi.requestEmailUpdate(mContext, emailAddress);
        JsonResultHandler jsonHandler = new JsonResultHandler(jsonReslt);
        if (jsonHandler.hasError())
            return false;
        else
            return true;
    }

    /**
     * Adds handlers for five MIME types to the default command map and sets the updated map back
     * as the default.
     */
    public void registerMailcapHandlers() {
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }
}
