/*
 * Completion callback for a new group's avatar upload, tied to the MUCCreateTask that created the
 * room. On success it moves the locally picked photo into the profile folder under a name built
 * from the room id, then broadcasts a refresh so listeners reload the room logo. Failure does
 * nothing.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.ProcessCallback;

class MUCCreateAvatarUploadCallback implements ProcessCallback {
    final MUCCreateTask task;

    MUCCreateAvatarUploadCallback(MUCCreateTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        Activity activity = this.task.mActivityWeakReference.get();
        // The task holds the activity weakly, so it may already be gone; without a live activity
        // neither the file move nor the broadcast happens.
        if (Validator.isActivityAlive(activity)) {
            String lLocalImageFullPath = Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "profile/F_IMG_" + this.task.roomId;
            DataAccessUtil.moveFile(this.task.screen.pendingPhotoPath, lLocalImageFullPath);
            Bundle bundle = new Bundle();
            // The JID value joins the cleaned room id with the holder suffix, and ROOM_LOGO_CHANGE
            // marks this refresh as a logo change.
            bundle.putString("JID", MucHelper.getCleanConfId(this.task.roomId) + AppConfig.HOLDER_VALUE_F);
            bundle.putBoolean("ROOM_LOGO_CHANGE", true);
            LocalBroadcastHelper.getInstance().sendBroadcast(activity, ChatService.XMPP_REFRESH_ACTION, bundle);
        }
    }

    @Override
    public void onFailure() {
    }
}
