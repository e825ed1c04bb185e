/*
 * Receives ImageUtil's results for one share to one jid. onFilesSelected turns the returned names
 * into a JSON message and sends it through SharingManager's mediaSender on the channel from
 * resolveChannel; sendWithoutFile sends a shorter message holding only a reference id. After
 * sending, or on failure, the loading dialog is dismissed on the UI thread if one was given.
 */
package com.rensario.encchat.main.sharingapp;

import android.app.Activity;

import com.rensario.ec.encchat.util.img.ImageUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.ui.screen.LoadingScreen;

import org.json.JSONObject;

class SharingCallback extends ImageUtil {
    final SharingManager manager;
    final String jid;
    final LoadingScreen dialog;
    final Activity activity;
    
    SharingCallback(SharingManager manager, int requestCode, String jid,
            LoadingScreen dialog, Activity activity) {
        super(requestCode);
        this.manager = manager;
        this.jid = jid;
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public void onFailed(String failReason) {
        if (dialog != null) {
            activity.runOnUiThread(new HideProgressAfterUiRunnable(this));
        }
    }

    @Override
    public void onFilesSelected(String[] imageNames) {
        try {
            // get the refid
            JSONObject object = new JSONObject();
            object.put("JID", jid);
            object.put("REFID", imageNames[0]);
            object.put("isNewMsg", true);
            object.put("FILEID", imageNames[1]);
            object.put("AESENCRYPTED", imageNames[2]);
            // ENC takes DbFacade.isMuted for this jid, and TIMER the self-destruct time from app
            // settings.
            object.put("ENC", DbFacade.isMuted(activity, jid));
            object.put("TIMER", SharingManager.appSettings.getTimeSelfDestruct());
            String data = object.toString();
            // With no mediaSender nothing is sent, and the dialog is still dismissed.
            if (SharingManager.mediaSender != null) {
                SharingManager.mediaSender.sendMessage(manager.resolveChannel(jid), 401, data);
            }
            if (dialog != null) {
                activity.runOnUiThread(new HideProgressAfterSendRunnable(this));
            }
        } catch (Exception e) {
            onFailed(String.valueOf(e));
        }
    }

    public void sendWithoutFile(String refId) {
        try {
            // get the refid
            JSONObject object = new JSONObject();
            object.put("JID", jid);
            object.put("REFID", refId);
            object.put("isNewMsg", true);
            object.put("TIMER", SharingManager.appSettings.getTimeSelfDestruct());
            String data = object.toString();
            if (SharingManager.mediaSender != null) {
                SharingManager.mediaSender.sendMessage(manager.resolveChannel(jid), 401, data);
            }
            if (dialog != null) {
                activity.runOnUiThread(new HideProgressAfterTextRunnable(this));
            }
        } catch (Exception e) {
            onFailed(String.valueOf(e));
        }
    }

}
