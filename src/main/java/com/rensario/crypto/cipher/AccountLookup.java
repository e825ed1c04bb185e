/*
 * Looks up the account ID registered for an email address. It fills the user-info URL template
 * with the current user's ID, a configured host value and the email, URL-encoding each one. It
 * then posts to the server and parses the JSON reply. It returns the server's error description on
 * failure, the ACCOUNT object's JID on success, or null when the object is missing or any step
 * throws.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AccountLookup {
    public static String fetchAccountName(Context context, String email) {
        // getting jid
        String uid = "";
        String ack = null;
        try {
            uid = ChatService.getCurrentJid(context);
            String url = AppConfig.USER_INFO_EMAIL_URL;
            String holder = AppConfig.HOLDER_VALUE_D;
            // Each value is URL-encoded before substitution, so characters such as '@' in an email
            // become %40 and cannot break the query string.
            url = url.replace("[JID]", URLEncoder.encode(uid, "UTF-8"));
            url = url.replace("[HOST]", URLEncoder.encode(holder, "UTF-8"));
            url = url.replace("[EMAIL]", URLEncoder.encode(email, "UTF-8"));

            CustomHttpClient httpClient = new CustomHttpClient();
            String page = httpClient.postSimple(url, "[TOKEN]",
                    context);

            AppLogger.logInfo("TestEncryptionClass", "getUserInfo:page:"
                    + page);
            JsonResultHandler handler = new JsonResultHandler(page);
            if (handler.hasError()) {
                // Errors come back through the same return value as a found account ID, so callers
                // receive either text.
                ack = handler.describe();
            } else {
                JSONObject account = handler.getJsonObject("ACCOUNT");
                // optString yields an empty string when ACCOUNT has no JID field.
                ack = account != null ? account.optString("JID") : null;
            }
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass",
                    "uploadMUCKeyToServer:e:" + e);
        }

        return ack;
    }
}
