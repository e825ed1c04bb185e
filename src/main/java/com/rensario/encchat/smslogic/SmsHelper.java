/*
 * Converts messages between the chat JSON format and SMS text, and reports whether SMS can be used
 * for a contact. Outgoing text goes through convertToSmsFormat, which encrypts the "ct" field of
 * the JSON with SmsCipherHelper. Incoming SMS goes through convertSmsToXmpp, which wraps it in a
 * Smack chat Message addressed to the local JID and decrypts it first when it is not JSON. Stanza
 * ids get an "S#" or "SE#" prefix to tell the two incoming paths apart. getSmsEnableObject bases
 * eligibility on whether ContactSyncHelper reports the own number as verified.
 */
package com.rensario.encchat.smslogic;

import android.content.Context;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.SmsCipherHelper;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ActivityTracker;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.ContactSyncHelper;
import com.rensario.encchat.model.contact.Contact;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsHelper
{
    private static final String TAG = "SmsHelper";

    /**
     * Returns null for a null contact or when any step throws. If the own number is unverified,
     * eligible and intlEnabled are both false. If it is verified, both are true, unless reading
     * the SIM country code throws; then intlEnabled stays true and eligible becomes false.
     */
    public static SmsEnableObject getSmsEnableObject(Context context, Contact contact)
    {
        try
        {
            if (contact != null)
            {
                String rawNumber = contact.getFormattedNumber();
                AppLogger.logInfo(TAG, "getSMSEnableObject:" + rawNumber + ":" + contact.getLabel());
                boolean eligible = true;
                boolean intlEnabled = false;
                if (new ContactSyncHelper(context).isNumberVerified())
                {
                    try
                    {
                        // The country code is only logged. The call matters only because an
                        // exception from it marks the contact ineligible.
                        AppLogger.logDebug(TAG, "getSMSEnableObject:mySimCountryCode:" + ActivityTracker.getSimCountryCode(context));
                        intlEnabled = true;
                    }
                    catch (Exception e)
                    {
                        AppLogger.logError("Smshelper", "getSMSEnableObject:e:" + e);
                        intlEnabled = true;
                        eligible = false;
                    }
                }
                else
                {
                    eligible = false;
                }

                // The number is "+" followed by the formatted number as stored.
                SmsEnableObject smsEnableObject = new SmsEnableObject("+" + rawNumber, intlEnabled, eligible);
                return smsEnableObject;
            }
        }
        catch (Exception e)
        {
            AppLogger.logError(TAG, "getSMSEnableObject:e:" + e);
        }
        return null;
    }

    /**
     * Encrypts only when forEncryption is set and the message is non-null. Otherwise the input is
     * returned unchanged. The input must be JSON, and only its "ct" field is encrypted. If the
     * JSON does not parse, the raw message is returned. If encryption fails, null is returned.
     */
    public static String convertToSmsFormat(Context context, String rawMessage, boolean forEncryption, String keyRingId)
    {
        AppLogger.logInfo(TAG, "convertToSmsFormat:forEncryption:" + forEncryption);
        String output = rawMessage;
        if(rawMessage != null)
        {
            if (forEncryption)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(rawMessage);
                    // A missing "ct" field gives null, which is still handed to the cipher. No
                    // other JSON field is carried into the output.
                    String toBeEncryptedText = jsonObject.optString("ct", null);
                    // Cleared before the cipher runs, so an exception from here on returns null. A
                    // parse failure on the line above keeps the raw message instead.
                    output = null;

                    AppLogger.logInfo(TAG, "convertToSmsFormat:toBeEncryptedText->found:" + (toBeEncryptedText != null));

                    SmsCipherHelper smsCipherHelper = new SmsCipherHelper(context, toBeEncryptedText, keyRingId, CipherAction.ENCRYPT);
                    smsCipherHelper.process();
                    output = smsCipherHelper.getOutput();
                }
                catch (Exception e)
                {
                    AppLogger.logError(TAG, "convertXMPPFormatToSMS:e:" + e);
                }
            }
        }
        return output;
    }

    /**
     * Builds a chat Message addressed to the local user's JID, with from set to recipient. Returns
     * null if any step throws, including the decryption.
     */
    public static Message convertSmsToXmpp(Context appContext, String smsMessage, String recipient)
    {
        Message msg = null;
        try
        {
            AppLogger.logInfo(TAG, "convertSMSToXMPPFormat:" + recipient);
            boolean isXmppFormat = false;

            try
            {
                // Any text that parses as a JSON object counts as already in chat format. Anything
                // else is treated as cipher text and decrypted below.
                JSONObject jsonObject = new JSONObject(smsMessage);
                isXmppFormat = true;
            }
            catch (JSONException e)
            {
                isEncryptedSms(smsMessage);
            }

            String currentJid = ChatService.getCurrentJid(appContext);
            // The local JID plus the same suffix that XmppQuickLogin.startLogin appends to the
            // user id forms the to address.
            String jid = currentJid + AppConfig.HOLDER_VALUE_E;
            msg = new Message(jid, Message.Type.chat);
            msg.setFrom(recipient);
            AppLogger.logDebug(TAG, "Class(SmsHelper) - Method(convertSMSToXMPPFormat) - Line(159): isXmppFormat: " + isXmppFormat);

            if (isXmppFormat)
            {
                msg.setBody(smsMessage);
                // The prefix goes on the stanza id that Smack generated and marks a plain JSON
                // SMS. The decrypted path uses "SE#" instead.
                msg.setStanzaId("S#" + msg.getStanzaId());
            }
            else
            {
                // recipient fills the argument that convertToSmsFormat fills with the key ring id.
                SmsCipherHelper smsCipherHelper = new SmsCipherHelper(appContext, smsMessage, recipient, CipherAction.DECRYPT);
                smsCipherHelper.process();
                String plainMessage = smsCipherHelper.getOutput();
                AppLogger.logInfo(TAG, "plainMessage:decrypted:" + (plainMessage != null));

                // The decrypted text is wrapped by ChatMessage, and its JSON becomes the body.
                ChatMessage chatMessage = new ChatMessage(false, plainMessage, null);
                msg.setBody(chatMessage.getJson());

                msg.setStanzaId("SE#" + msg.getStanzaId());//tag it as from Secure Sms
            }

            AppLogger.logInfo(TAG, "changeSMSToXMPPFormat-msg->" + msg.getStanzaId());

        }
        catch (Exception e)
        {
            msg = null;
            AppLogger.logError(TAG, "changeSMSToXMPPFormat:e:" + e);
        }
        return msg;
    }


    /**
     * True only for non-null text that starts with "$". For example, "$ab" gives true, while "ab"
     * and null give false.
     */
    public static boolean isEncryptedSms(String rawNumberOrText)
    {
        return rawNumberOrText != null ? rawNumberOrText.startsWith("$") : false;
    }
}
