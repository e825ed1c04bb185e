/*
 * Confirmation dialog shown for captured media before it is sent. Confirming packs the chat JID, a
 * flag from DbFacade.isMuted, the file path, the self-destruct timer, the pending media mode and
 * the optional URI into a JSON string. That string either goes straight out through BindHelper as
 * a message of type 502 or is handed to the SendCallback when one was supplied. Cancelling, by
 * button or back key, dismisses the dialog, reports failure to the callback and deletes the media
 * file.
 */
package com.rensario.encchat.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.main.sharingapp.ChatListFragment;
import com.rensario.encchat.ui.screen.ConfirmImageDialog;

import java.io.File;

import org.json.JSONObject;

final class ConfirmSendDialog extends ConfirmImageDialog {

    final BindHelper sender;
    final Activity activity;
    final String jid;
    final String filePath;
    final Uri uri;
    final SendCallback listener;

    /**
     * Cancel path: in share mode 1 the process is killed right after dismissing, so the failure
     * callback and file deletion below run only in other modes.
     */
    private void initViews() {
        this.cancel();

        if (ChatListFragment.shareMode == 1) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (listener != null) {
            listener.onSendFailure(null);
        }

        DataAccessUtil.deleteMediaFile(getContext(), new File(filePath));
    }


    ConfirmSendDialog(Context context, Bitmap bmp, int numParts, BindHelper sender, Activity activity, String jid, String filePath, Uri uri, SendCallback cb) {
        super(context, bmp, numParts);
        this.sender = sender;
        this.activity = activity;
        this.jid = jid;
        this.filePath = filePath;
        this.uri = uri;
        this.listener = cb;
    }

    @Override
    public void onBackPressed() {
        this.initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cfm_send) {

            // When the video gate reports closed, the dialog only closes and frees its bitmap;
            // nothing is sent and the media file is kept.
            if (CaptureVideo.videoCallback != null && !CaptureVideo.videoCallback.isOpen()) {
                this.cancel();
                this.releaseBitmap();
                return;
            }

            if (this.sender != null) {
                try {
                    this.cancel();

                    boolean encrypted = DbFacade.isMuted(activity, jid);
                    JSONObject json = new JSONObject();
                    json.put("JID", jid);
                    json.put("ENC", encrypted);
                    json.put("FILE_PATH", filePath);
                    AppPreferences prefs = AppPreferences.initInstance(activity);

                    json.put("TIMER", prefs.getTimeSelfDestruct());

                    json.put("MEDIA_CHOSEN_MODE", CaptureVideo.pendingMode);
                    if (uri != null) {
                        json.put("URI", uri.toString());
                    }
                    // The pending mode is consumed here: it is reset to -1 after being copied into
                    // the JSON, so a later send does not reuse it.
                    CaptureVideo.pendingMode = -1;

                    String text = json.toString();

                    if (listener == null) {
                        this.sender.sendMessage(BindHelper.generateId(jid, 502), 502, text);
                    } else {
                        listener.onSendSuccess(text);
                    }
                } catch (Exception ex) {
                    AppLogger.logError("CaptureVideo", "onActivityResult:e:" + ex);
                }
            }
        } else if (v.getId() == R.id.btn_cfm_cancel) {
            this.initViews();
        }

        // Runs after either button and after any other view, so the bitmap is freed once the
        // dialog has handled a click.
        this.releaseBitmap();
    }
}
