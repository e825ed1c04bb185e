/*
 * Receives the result of a file operation started with a request code and turns a success into a
 * type-401 message sent through the activity's sender. A failure is logged, and a UI-thread
 * runnable dismisses the loading screen and may show a toast. On success with the edit bar hidden,
 * the activity's static UI update takes over. Otherwise, a one-to-one chat needs an approved,
 * non-deleted contact before the JSON request is built and sent, and the loading dialog is
 * dismissed afterwards.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.ImageUtil;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.ui.screen.LoadingScreen;

import org.json.JSONObject;

/**
 * Callback for file upload results.
 */
class UploadCallback extends ImageUtil {

    final ConversationActivity_v3 activity;
    final LoadingScreen screen;

    UploadCallback(ConversationActivity_v3 activity, int requestCode, LoadingScreen screen) {
        super(requestCode);
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onFailed(String error) {
        AppLogger.logInfo("ConversationActivity_v3", "processFail:str:" + error);
        activity.runOnUiThread(new UploadFailToastRunnable(this, error));
    }

    @Override
    public void onFilesSelected(String[] files) {
        if (!activity.isEditBarVisible()) {
            ConversationActivity_v3.updateUiStateStatic(activity, screen);
        } else {
            if (!activity.isGroup) {
                // A null contact is only logged, and sending continues anyway.
                if (activity.contact == null) {
                    AppLogger.logError("ConversationActivity_v3", "onActivityResult: contact is null:" + activity.chatJid);
                } else if (activity.contact.isDeleted() ||
                        activity.contact.getState() != ContactState.APPROVED) {
                    activity.runOnUiThread(new UploadFailRunnable(this));
                    return;
                }
            }
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("JID", activity.chatJid);
                // files needs at least three entries, stored in order under REFID, FILEID and
                // AESENCRYPTED; fewer entries throw, and the catch below logs it.
                jsonObject.put("REFID", files[0]);
                jsonObject.put("FILEID", files[1]);
                jsonObject.put("AESENCRYPTED", files[2]);
                jsonObject.put("isNewMsg", true);

                // The current self-destruct timer and the isNoEncrypt flag are sent with the
                // request.
                jsonObject.put("TIMER", activity.chatPrefs.getTimeSelfDestruct());
                jsonObject.put("ENC", activity.isNoEncrypt);

                String request = jsonObject.toString();

                // Without a sender the message is skipped, but the timer reset and dialog
                // dismissal below still run.
                if (activity.messageSender != null) {
                    activity.messageSender.sendMessage(activity.getAudioMessageId(), 401, request);
                }

                // Unless isCheckAll is set, the timer is reset to "0" after this send, so it
                // applies to this message alone.
                if (!activity.isCheckAll) {
                    activity.chatPrefs.setTimeSelfDestruct("0");
                    activity.chatPrefs.setApplyAllSelfDestruct(true);
                }
                activity.runOnUiThread(new UploadDoneRunnable(this));
            } catch (Exception ex) {
                AppLogger.logError("ConversationActivity_v3", "onActivityResult:AudioRecord.REQUEST_AUDIO:e:" + ex);
            }
        }
    }
}
