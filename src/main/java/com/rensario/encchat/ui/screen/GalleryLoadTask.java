/*
 * Loads a conversation's gallery data off the UI thread and then binds it. doInBackground fills
 * the activity's mediaItems and conversationStore and resolves the conversation's display name,
 * publishing one progress update so the cancelable loading dialog appears. onPostExecute sets the
 * starting index and builds the adapter. It then collects a message id for each media item and
 * marks the current item as viewed when the activity allows it.
 */
package com.rensario.encchat.ui.screen;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

class GalleryLoadTask extends AsyncTask<Integer, Integer, Integer> {
    final GalleryViewPagerActivity activity;
    LoadingScreen loadingScreen;
    private Context context;
    private String conversationName;
    private String conversationId;

    public GalleryLoadTask(GalleryViewPagerActivity activity, Context c, String id) {
        this.activity = activity;

        context = c;
        conversationId = id;

        loadingScreen = new LoadingScreen(c);
        loadingScreen.enableCancel();
    }

    protected Integer loadConversation(Integer... params) {
        final int activeItemIndex;

        this.publishProgress(0);

        // mediaItems is filled from the database only when systemFileName is set; otherwise it
        // stays empty and the start index is 0.
        this.activity.mediaItems = new ArrayList<>();

        if (this.activity.systemFileName != null) {
            this.activity.mediaItems = com.rensario.encchat.app.ContactDatabase.getInstance(context).getVisibleFilesByJid(conversationId);

            int selected = 0;

            // The loop does not stop at a match, so the last match wins. For file names a, b, a
            // with systemFileName a, the index is 2; with no match it stays 0.
            for (int count = 0; count < this.activity.mediaItems.size(); count++) {
                if (this.activity.mediaItems.get(count).fileName.equals(this.activity.systemFileName)) {
                    selected = count;
                }
            }

            activeItemIndex = selected;
        } else {
            activeItemIndex = 0;
        }

        this.activity.conversationStore = com.rensario.encchat.app.ContactDatabase.getInstance(context).getChatMessagesByJid(
                conversationId,
                "30",
                null
        );

        // Group ids take the title of the conversation found by id, cast to GroupConversation.
        // Other ids take the number of the contact found by id.
        if (com.rensario.encchat.chat.MucHelper.isMucJid(conversationId)) {
            app.chat.GroupConversation group = (app.chat.GroupConversation) com.rensario.encchat.contact.ConversationListManager.getInstance().findConversationById(conversationId);
            this.conversationName = group.getTitle();
        } else {
            this.conversationName = com.rensario.encchat.contact.ContactManager.getInstance().findById(conversationId).getNumber();
        }

        return activeItemIndex;
    }

    protected void onLoaded(Integer result) {
        if (result != null) {
            this.activity.currentIndex = result;
        } else {
            this.activity.currentIndex = 0;
        }

        this.activity.initAdapter(this.activity.mediaItems, this.conversationName);

        // Runs one lookup per item and appends the results in list order, so each position in
        // messageIds follows the same position in mediaItems.
        for (int c = 0; c < this.activity.mediaItems.size(); c++) {
            String msgId = com.rensario.encchat.app.DbFacade.findMessageIdByFile(
                    activity,
                    this.activity.mediaItems.get(c).ownerJid,
                    this.activity.mediaItems.get(c).fileId
            );

            this.activity.messageIds.add(msgId);
        }

        // Marking an item as viewed relies on messageIds, so it comes after the loop that fills
        // it.
        if (this.activity.shouldMarkViewed()) {
            this.activity.markMediaViewed(this.activity.currentIndex);
        }

        if (this.loadingScreen != null) {
            this.loadingScreen.dismissDialog();
        }
    }

    /**
     * Runs on the UI thread from the single publishProgress(0) call; the values are ignored.
     */
    protected void showProgress(Integer... values) {
        if (this.loadingScreen != null) {
            this.loadingScreen.showDialog();
        }
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return loadConversation(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoaded(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }
}
