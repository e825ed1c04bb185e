/*
 * Upload callback for a new group photo. On success, unless silent, it reads the download URL from
 * the server reply and spreads it to the database thumbnail, the conversation list, a background
 * notice to members via GroupLogoUpdateTask, a local "logo changed" message, the avatar cache and
 * preload, and finally the one-shot listener in MucHelper. Failure only logs and notifies that
 * same listener, and progress is only logged.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.ec.encchat.util.img.ImageGrabUtil;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.update.GroupUpdateType;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupPhotoUploadCallback extends FileUploader {

    /**
     * When true, a successful upload does nothing at all, and MucHelper.listener is neither called
     * nor cleared.
     */
    final boolean silent;
    final Context appContext;
    final String groupId;
    final ArrayList members;
    final String subject;

    GroupPhotoUploadCallback(
        Context context, 
        String roomJid, 
        String inputFile, 
        String outputFile, 
        boolean silent,
        Context appContext,
        String groupId,
        ArrayList members,
        String subject) {
        
        super(context, roomJid, inputFile, outputFile);
        this.silent = silent;
        this.appContext = appContext;
        this.groupId = groupId;
        this.members = members;
        this.subject = subject;
    }

    @Override
    public void onProgress(int newPosition, int maximumPosition) {        
        AppLogger.logInfo("MUCHelper", "SimpleUploadFile processStatusUpdate: "+newPosition+"/"+maximumPosition);    
    }

    @Override
    public void onSuccess(String result) {        
        if (silent == false) {
            try {
                // The reply is parsed before any update, so a malformed reply or a missing MEDIA
                // or DOWNLOAD_URL changes nothing and the listener is not called.
                JSONObject response = new JSONObject(result);
                JSONObject media = response.getJSONObject("MEDIA");
                String downloadUrl = media.getString("DOWNLOAD_URL");
                   
                DbFacade.updateConferenceThumbnail(appContext, groupId, downloadUrl);
                

                ConversationListManager.getInstance().updateGroupImage(groupId, downloadUrl);
                
                // notify the members about the new logo
                new Thread(new GroupLogoUpdateTask(this, 
                        downloadUrl)).start();


                // The message id is the MD5 hex of a random code, and the subject given to the
                // constructor goes in as the last argument.
                ChatMessage chatMessage = ChatMessage.createMucMessage(ChatMessage.GROUP_LOGO_CHANGED_CODE, 
                    groupId,
                    ChatService.getCurrentJid(),
                    AppUtils.md5Hex( Integer.toString( AppUtils.randomCode() ) ),
                    "", subject);
                String tmpSendJson = chatMessage.getJson();
                
                AppLogger.logInfo("MUCHelper", "SimpleUploadFile temp_json: "+tmpSendJson);
                // The message is stored under the group id with the synced clock time rather than
                // the device clock.
                DbFacade.insertMessageAt(appContext, groupId, 
                        chatMessage.messageId, "0", "", 
                        tmpSendJson, false, new Date( TimeSync.getInstance().getSyncedTime() ),
                        chatMessage.senderJid, "", "");    
                                
                // The cached avatar for the group is removed before the member event fires and
                // before the new URL is preloaded.
                AvatarImageLoader.getInstance(appContext).deleteCachedImage(groupId);

                ConversationListManager.getInstance().notifyMemberEvent(
                    GroupUpdateType.UPDATE_GROUP_PHOTO,
                    chatMessage.messageId, 
                    groupId);

                ImageGrabUtil.getInstance().preloadImage(appContext,
                    groupId, downloadUrl, false);
    
                // The listener is static and cleared after one call, so each success or failure
                // reaches at most one registered listener.
                if (MucHelper.listener != null) {
                    MucHelper.listener.onSuccess();
                    MucHelper.listener = null;
                }
            } catch (JSONException e) {
                AppLogger.logException("MUCHelper", e);
            }
        }       
    }

    @Override
    public void onFailure(String message) {
        AppLogger.logError("MUCHelper", "SimpleUploadFile processCompleteError: "+message);
        if (MucHelper.listener != null) {
            MucHelper.listener.onFailure();
            MucHelper.listener = null;
        }    
    }
}
