/*
 * Classifies an incoming chat body by its ChatMessage type code and fills a MessageResult. Plain
 * message kinds copy the body unchanged, while encrypted bodies are decrypted with CipherHelper in
 * single or MUC mode, chosen from the conversation jid. processIncoming drives the work and
 * returns the code through the static status field; decryptPayload writes only into result.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.MessageResult;

public class MessageDecryptor {

    /**
     * Written and read only within processIncoming, and being static it is shared by every caller
     * of that method.
     */
    private static int status;

    /**
     * Returns the message type code only for senders flagged by DbFacade.isMessageNotExists, otherwise 0.
     * status is reset first so an earlier call's code never leaks into this result.
     */
    public static int processIncoming(Context context, String conversationJid, String senderJid, String body, final MessageResult result) {
        status = 0;
        if (DbFacade.isMessageNotExists(context, senderJid)) {
            // Parses the raw body into a ChatMessage so that its type code selects the branch
            // below.
            ChatMessage chatMessage = new ChatMessage(true, body, null);
            int messageCode = chatMessage.getType();
            switch (messageCode) {
                case ChatMessage.NONE_CODE:
                case ChatMessage.IDEN_XCHANGE_ERROR_CODE:
                case ChatMessage.RECEIPT_CODE:
                case ChatMessage.TL_LIKE_CODE:
                case ChatMessage.TL_UNLIKE_CODE:
                case ChatMessage.TL_COMMENT_CODE:
                    status = messageCode;
                    break;
                case ChatMessage.TEXT_CODE:
                case ChatMessage.IMG_CODE:
                case ChatMessage.AUDIO_CODE:
                case ChatMessage.VIDEO_CODE:
                case ChatMessage.IDEN_XCHANGE_ADD_CODE:
                case ChatMessage.IDEN_XCHANGE_APPROVE_CODE:
                case ChatMessage.DLC_CODE:
                case ChatMessage.MUC_NEW_CHAT_CODE:
                case ChatMessage.GROUP_ADD_CODE:
                case ChatMessage.GROUP_LEFT_CODE:
                case ChatMessage.GROUP_KICK_CODE:
                case ChatMessage.GROUP_CREATE_CODE:
                case ChatMessage.GROUP_NAME_CHANGED_CODE:
                case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                    // These kinds are not encrypted, so the body passes through as-is and the
                    // result is marked plain.
                    result.encrypted = false;
                    result.body = body;
                    status = messageCode;
                    break;
                case ChatMessage.DPN_CODE:
                    status = messageCode;
                    break;
                case ChatMessage.SECURITY_CODE:
                    status = messageCode;
                    break;
                // status is not set on this path, so processIncoming returns 0 for encrypted
                // messages and the decrypted text arrives only through result.
                case ChatMessage.ENCRYPTED_CODE:
                    decryptPayload(context, conversationJid, body, chatMessage, result);
                    break;
                default:
                    break;
            }
        }
        return status;
    }

    private static void decryptPayload(Context context, String conversationJid, String body, ChatMessage chatMessage, final MessageResult result) {
        String encryptedText = chatMessage.getDisplayText();
        // Text that is empty or not recognised by CipherHelper as ciphertext leaves result
        // untouched.
        if (!encryptedText.isEmpty() && CipherHelper.isEncrypted(encryptedText)) {
            // A MUC jid decrypts in ChatMode.MUC; any other jid decrypts in ChatMode.SINGLE.
            ChatMode chatMode = MucHelper.isMucJid(conversationJid) ? ChatMode.MUC : ChatMode.SINGLE;
            CipherHelper cipherHelper = new CipherHelper(context, conversationJid, encryptedText, chatMode, CipherAction.DECRYPT);
            cipherHelper.process();
            String decryptedText = cipherHelper.getOutput();
            if (result != null) {
                result.encrypted = true;
                result.body = decryptedText;
            }
        }
    }
}
