/*
 * Loads chat messages off the UI thread and installs them in the activity's adapter. execute(mode)
 * publishes the mode at once, so onProgressUpdate shows a LoadingScreen. doInBackground then reads
 * either the newest messages (widened by the unread count) or the next older page. onPostExecute
 * dismisses the dialog and sets the adapter. It then either restores the scroll position (older
 * page) or refreshes the group header or contact and scrolls to the first unsent message (latest).
 * Both paths end by selecting XMPP transport and starting the chat session.
 */
package com.rensario.encchat.conversation;

import android.os.AsyncTask;
import android.view.View;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.codec.ChannelType;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;

class MessageLoadTask extends AsyncTask<Integer, Integer, Integer> {
    public static final int MODE_LATEST = 1;
    public static final int MODE_OLDER = 2;

    final ConversationActivity_v3 activity;
    /**
     * Created only when onProgressUpdate sees a known mode, which is why finishLoad checks it for
     * null.
     */
    private LoadingScreen progressDialog;

    /**
     * Mode passed to execute; it stays 0 until doInBackground reads it.
     */
    private int loadMode = 0;
    private ConversationHolder messages;
    /**
     * Adapter size before an older page is fetched; it is also the start position passed to the
     * query for that page.
     */
    private int previousCount = 0;
    /**
     * Number of older messages requested per scroll-back.
     */
    private int pageSize = 10;
    /**
     * Extra rows added to the restore position for an older page; it stays 0 for the latest load.
     */
    private int addedCount = 0;
    /**
     * Pixel top of list child 2 before loading. It is reapplied after an older page so the visible
     * rows stay in place.
     */
    private int scrollOffset = 0;
    private String contactJid;

    MessageLoadTask(ConversationActivity_v3 activity, String jid) {
        this.activity = activity;
        this.contactJid = jid;
    }

    protected Integer loadMessages(Integer... args) {
        // Passing args on makes onProgressUpdate receive the mode as progress[0] and show the
        // loading dialog on the UI thread while this method keeps working.
        publishProgress(args);

        loadMode = args[0];
        if (loadMode == MODE_OLDER) {
            addedCount = 2;
            // Captures where the list's third child sits before the list changes; a missing child
            // counts as offset 0.
            View first = activity.messageList.getChildAt(2);
            scrollOffset = first == null ? 0 : first.getTop();
        }

        // Read before the switch because the limit for the latest mode depends on it.
        activity.unreadCount = DbFacade.getUnreadMessagesCountByJid(activity.context, contactJid);

        // Only these two modes assign messages, so execute must be given one of them.
        switch (loadMode) {
            case MODE_LATEST: {
                // With no unread messages the limit is "30". Otherwise the unread count is added,
                // e.g. 5 unread gives "35".
                if (activity.unreadCount <= 0) {
                    messages = ContactDatabase.getInstance(activity.context)
                            .getChatMessagesByJid(activity.chatJid, "30", null);
                } else {
                    String limit = String.valueOf(
                            Integer.parseInt("30") + activity.unreadCount);
                    messages = ContactDatabase.getInstance(activity.context)
                            .getChatMessagesByJid(activity.chatJid, limit, null);
                }
                break;
            }
            case MODE_OLDER:
                // The current adapter size is passed as the start position, together with pageSize
                // 10.
                previousCount = activity.messageAdapter.getCount();
                messages = DbFacade.getConversationByJid(
                        activity.context, activity.chatJid, previousCount, pageSize);
                break;
        }

        // Each loaded message goes through activity.prepareMessage before the adapter receives the
        // list in finishLoad.
        for (int i = 0; i < messages.size(); i++) {
            activity.prepareMessage(messages.getMessageAt(i));
        }
        return messages.size();
    }

    protected void finishLoad(Integer count) {
        // The dialog exists only if a known mode was published, and only then is the offline delay
        // reset.
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            OfflineManager.resetDelay();
        }

        activity.messageAdapter.setMessages(messages);
        activity.messageAdapter.notifyDataSetChanged();

        if (loadMode != MODE_LATEST) {
            // Restores the view after an older page. E.g. 30 rows before and 40 after gives
            // position 40 - 30 + 2 = 12, placed scrollOffset pixels from the top, as child 2 was.
            activity.messageList.setSelectionFromTop(
                    activity.messageAdapter.getCount() - previousCount + addedCount,
                    scrollOffset);
        } else {
            // A group refreshes its header. When the title and owner JID are both known and the
            // member is active for the activation secret, it also sends a room message through
            // MucHelper. One-to-one chats refresh the contact on a separate thread instead.
            if (activity.isGroup && activity.groupChat != null) {
                activity.updateGroupHeader();

                String sender = activity.groupChat.getTitle();
                String topic = activity.groupChat.getOwnerJid();

                if (sender != null && topic != null
                        && activity.groupChat.isMemberActive(AppSettings.getActivationSecret())) {
                    MucHelper muc = new MucHelper(activity.context, sender);
                    muc.sendRoomMessage(activity.context, activity.chatJid, topic);
                }
            } else {
                new Thread(new ContactRefreshRunnable(this)).start();
            }
            activity.scrollToFirstUnsent();
        }

        // Runs for both modes, after the adapter already holds the new messages.
        UnifiedMessageReceiver.transport = ChannelType.XMPP;
        activity.startChatSession();
    }

    protected void showLoadingDialog(Integer... progress) {
        switch (progress[0]) {
            case MODE_LATEST:
            case MODE_OLDER:
                progressDialog = new LoadingScreen(activity.context);
                progressDialog.showDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The lock only excludes other blocks that synchronise on the same list object.
        synchronized (activity.messageList) {
            activity.disableAutoScroll();
        }
    }

    @Override
    protected Integer doInBackground(Integer... args) {
        return loadMessages(args);
    }

    @Override
    protected void onPostExecute(Integer count) {
        finishLoad(count);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        showLoadingDialog(progress);
    }
}
