/*
 * Packs a received media message into a JSON string and passes it on with a mode and id taken from
 * the message type. The first constructor sends it through a static BindHelper that is created on
 * first use and kept until releaseSender closes it. The second broadcasts id, mode and data in a
 * Bundle to ChatService.SERVICE_REFRESH_ACTION and also records the encryption flag. Image, audio
 * and video types, each with a broadcast variant, have their own mode and BindHelper id generator;
 * the second constructor also handles IMG_LIST_FILE_CODE the same way as an image.
 */
package com.rensario.ec.encchat.util.img;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.bind.BindHelper;

import org.json.JSONObject;

public class ImageReceiveHelper {
    /**
     * Static, so every instance sends through the same BindHelper until releaseSender is called.
     */
    private static BindHelper sender = null;

    public ImageReceiveHelper(Context context, ChatMessage cm, String partnerJid, String messageId,
            String recipient) {
        AppLogger.logInfo("ImgReceiveHelper", "CONST");
        initLocal();
        try {
            // Unmatched message types leave both values at 0, and the message is still sent with
            // them.
            int commandType = 0;
            int connType = 0;
            JSONObject obj = new JSONObject();
            obj.put("JID", partnerJid);
            obj.put("JSON", cm.getJson());
            obj.put("MSGID", messageId);
            obj.put("FILEID", recipient);
            obj.put("AESENCRYPTED", cm.encryptionKey);
            String data = obj.toString();
            switch (cm.getType()) {
                case ChatMessage.IMG_CODE:
                case ChatMessage.BROADCAST_IMG_CODE:
                    connType = 451;
                    commandType = BindHelper.generateGroupId(partnerJid);
                    break;
                case ChatMessage.AUDIO_CODE:
                case ChatMessage.BROADCAST_AUDIO_CODE:
                    connType = 651;
                    commandType = BindHelper.generateAudioId(partnerJid);
                    break;
                case ChatMessage.VIDEO_CODE:
                case ChatMessage.BROADCAST_VIDEO_CODE:
                    connType = 551;
                    commandType = BindHelper.generateMediaId(partnerJid);
                    break;
                default:
                    break;
            }
            // The context is used only if this call has to create the shared sender.
            sendWithSender(context, commandType, connType, data);
        }
        catch (Exception ex) {
            AppLogger.logInfo("imgReceiveHelper", "ImgReceiveHelper:e:" + ex);
        }

    }

    public ImageReceiveHelper(Context context, ChatMessage cm, String partnerJid, String messageId,
            String recipient, boolean isEncrypted) {
        AppLogger.logInfo("ImgReceiveHelper", "CONST");
        initLocal();
        try {
            int commandType = 0;
            int connType = 0;
            JSONObject obj = new JSONObject();
            obj.put("JID", partnerJid);
            obj.put("JSON", cm.getJson());
            obj.put("MSGID", messageId);
            obj.put("FILEID", recipient);
            obj.put("AESENCRYPTED", cm.encryptionKey);
            // Only this constructor adds the ENC flag to the payload.
            obj.put("ENC", isEncrypted);

            String data = obj.toString();
            switch (cm.getType()) {
                case ChatMessage.IMG_CODE:
                    connType = 451;
                    commandType = BindHelper.generateGroupId(partnerJid);
                    break;
                case ChatMessage.BROADCAST_IMG_CODE:
                    connType = 451;
                    commandType = BindHelper.generateGroupId(partnerJid);
                    break;
                case ChatMessage.AUDIO_CODE:
                    connType = 651;
                    commandType = BindHelper.generateAudioId(partnerJid);
                    break;
                case ChatMessage.BROADCAST_AUDIO_CODE:
                    connType = 651;
                    commandType = BindHelper.generateAudioId(partnerJid);
                    break;
                case ChatMessage.VIDEO_CODE:
                    connType = 551;
                    commandType = BindHelper.generateMediaId(partnerJid);
                    break;
                case ChatMessage.BROADCAST_VIDEO_CODE:
                    connType = 551;
                    commandType = BindHelper.generateMediaId(partnerJid);
                    break;
                // A list-of-images file is sent with the same mode and id generator as a single
                // image.
                case ChatMessage.IMG_LIST_FILE_CODE:
                    connType = 451;
                    commandType = BindHelper.generateGroupId(partnerJid);
                    break;
                default:
                    break;
            }
            // Unlike the first constructor, this goes out as a local broadcast instead of through
            // the shared BindHelper.
            Bundle bundle = new Bundle();
            bundle.putInt("id", commandType);
            bundle.putInt("mode", connType);
            bundle.putString("data", data);
            LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.SERVICE_REFRESH_ACTION, bundle);

        }
        catch (Exception ex) {
            AppLogger.logInfo("imgReceiveHelper", "ImgReceiveHelper:e:" + ex);
        }

    }

    /**
     * Can be called when no sender exists; the next sendWithSender builds a new one with that
     * call's context.
     */
    public static void releaseSender() {
        if (sender != null) {
            sender.close();
        }
        sender = null;
    }

    /**
     * Later calls' contexts are ignored once the sender exists.
     */
    private static void sendWithSender(Context context, int commandType, int connType, String data) {
        if (sender == null) {
            sender = new BindHelper(context);
        }

        sender.sendMessage(commandType, connType, data);
    }

    private void initLocal() {
        AppLogger.logInfo("ImgReceiveHelper", "localInit");
    }
}
