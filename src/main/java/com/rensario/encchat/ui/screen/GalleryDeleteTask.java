/*
 * Deletes the media item at the gallery's current index in three phases. onPreExecute shows a
 * non-cancelable progress dialog, and doInBackground removes the item's files and database records
 * and broadcasts refresh requests. onPostExecute then drops the item from the activity's list,
 * rebinds the pager and picks the item to show next. The background phase reads mediaItems and
 * currentIndex without changing them; only the UI-thread phase changes them.
 */
package com.rensario.encchat.ui.screen;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.rensario.encchat.app.R;

import java.io.File;

class GalleryDeleteTask extends AsyncTask<Void, Void, Boolean> {
    final GalleryViewPagerActivity activity;

    GalleryDeleteTask(GalleryViewPagerActivity activity) {
        this.activity = activity;
    }

    protected Boolean deleteItem(Void... params) {
        com.rensario.encchat.model2.MediaItem current = null;

        // A missing list, or an index at or past its end, yields false, so nothing is deleted and
        // the list is left untouched.
        if (activity.mediaItems != null && activity.mediaItems.size() > activity.currentIndex) {
            current = activity.mediaItems.get(activity.currentIndex);
        }

        if (current == null) {
            return false;
        }

        // Delete results are ignored and a missing file is skipped, so the task still reports
        // success when the files were already gone.
        File file = new File(Environment.getExternalStorageDirectory(), com.rensario.encchat.util.DataAccessUtil.ROOT_DIR + current.folderName + current.fileName);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        // Both thumbnail folders are tried with the same thumbnail name.
        file = new File(Environment.getExternalStorageDirectory(), com.rensario.encchat.util.DataAccessUtil.ROOT_DIR + "photo_tb/" + current.thumbnailName);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        file = new File(Environment.getExternalStorageDirectory(), com.rensario.encchat.util.DataAccessUtil.ROOT_DIR + "video_tb/" + current.thumbnailName);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        // When senderJid is set, it is the value passed to the server-name deletion; otherwise jid
        // goes to the original-name deletion.
        if (current.senderJid != null) {
            com.rensario.encchat.app.DbFacade.deleteFileByServerName(activity, current.senderJid);
        } else {
            com.rensario.encchat.app.DbFacade.deleteFileByOriginalName(activity, current.jid);
        }

        if (current.fileId != null) {
            String fileId = com.rensario.encchat.app.DbFacade.
                    findMessageIdByFile(activity, current.ownerJid, current.fileId);
            // In a group conversation, the message id is recorded in DeletedMessageStore before
            // the message row is removed.
            if (fileId != null) {
                if (com.rensario.encchat.chat.MucHelper.isMucJid(activity.jid)) {
                    com.rensario.encchat.conversation.DeletedMessageStore.getInstance(activity).markDeleted(fileId);
                }
                com.rensario.encchat.app.DbFacade.deleteMessageById(activity, fileId);
            }
        }

        // The FILEID extra is null when the item had no fileId.
        Bundle extras = new Bundle();
        extras.putString("value", "DELETE");
        extras.putString("FILEID", current.fileId);
        com.rensario.encchat.broadcast.LocalBroadcastHelper.getInstance().sendBroadcast(activity,
                "BRC_XMPP_REFRESH_LISTCONVERSATION", extras);
        com.rensario.encchat.broadcast.LocalBroadcastHelper.getInstance().sendBroadcast(activity,
                "REFRESH_MEDIA_COUNT", null);

        return true;
    }

    protected void onPostDelete(Boolean result) {
        super.onPostExecute(result);

        activity.progressDialog.dismiss();

        // Example of the index adjustment: with three items and index 2, removal leaves two items
        // and 2 >= 2, so the index becomes 1. With index 0, it stays 0 and now shows the former
        // second item.
        if (result) {
            activity.mediaItems.remove(activity.currentIndex);
            activity.adapter.setItems(activity.mediaItems);
            activity.adapter.notifyDataSetChanged();
            // Setting the adapter on the pager again makes it rebuild its pages after the removal.
            activity.pager.setAdapter(activity.adapter);

            if (activity.mediaItems.size() == 0) {
                activity.showNoMediaLeft();
            } else {
                activity.itemCount = activity.mediaItems.size();

                if (activity.currentIndex >= activity.mediaItems.size()) {
                    activity.currentIndex = activity.currentIndex - 1;
                }

                activity.showItem(activity.currentIndex);
            }
        }
    }



    @Override
    protected Boolean doInBackground(Void... params) {
        return deleteItem(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onPostDelete(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.progressDialog.setMessage(activity.getResources().getString(R.string.notify_deleting));
        activity.progressDialog.show();
        // Cancelable false keeps the dialog up until onPostDelete dismisses it.
        activity.progressDialog.setCancelable(false);
    }
}
