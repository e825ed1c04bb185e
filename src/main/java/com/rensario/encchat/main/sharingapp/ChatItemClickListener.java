/*
 * Handles a tap on a chat row. While the fragment holds a shared intent, the tapped conversation
 * receives the shared video or image and the intent is then dropped; otherwise the tap opens
 * ConversationActivity_v3 for it. Exceptions are caught and printed.
 */
package com.rensario.encchat.main.sharingapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.CaptureVideo;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import app.chat.Conversation;

class ChatItemClickListener implements AdapterView.OnItemClickListener {
    final ChatListFragment chatFragment;

    ChatItemClickListener(ChatListFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

        try {
            Conversation msgObj = chatFragment.adapter.getConversation(position);
            chatFragment.selectedMessage = msgObj;
            AppLogger.logInfo(ChatListFragment.TAG, "OnItemClick:msgObj:" + msgObj);
            if (msgObj != null) {

                if (chatFragment.shareIntent != null) {

                    // Type matching is by substring, so a type such as video/mp4 takes this
                    // branch; a type with neither word sends nothing and only clears the intent.
                    if (chatFragment.shareType.contains("video")) {
                        chatFragment.shareMode = 1;
                        Uri videoUri = chatFragment.shareIntent.getData();
                        // A share may carry the video in the intent's data or, failing that, in
                        // EXTRA_STREAM; the extras are read only when the data is null.
                        if (videoUri == null) {
                            Bundle extras = chatFragment.shareIntent.getExtras();
                            if (!extras.isEmpty()) {
                                videoUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                            }
                        }
                        // The conversation's getLastMessageTime value is passed as the target id
                        // here and below, and is also what gets stored under EXTRA_JID.
                        CaptureVideo.handleVideoResult(611, 611, videoUri, chatFragment.getActivity(), chatFragment.mediaSender, msgObj.getLastMessageTime());
                    } else if (chatFragment.shareType.contains("image")) {
                        chatFragment.shareMode = 1;
                        SharingManager.getInstance().shareToConversation(chatFragment.getActivity(), msgObj.getLastMessageTime(), chatFragment.shareIntent);


                    }

                    // Clearing the intent means only the first tap shares; the next tap in this
                    // fragment opens the conversation instead.
                    chatFragment.shareIntent = null;

                } else {


                    Intent i = new Intent(chatFragment.activity, ConversationActivity_v3.class);
                    i.setAction(ChatListFragment.ACTION_PREFIX + System.currentTimeMillis());
                    Bundle videoUri = new Bundle();
                    videoUri.putString(ChatListFragment.EXTRA_JID, msgObj.getLastMessageTime());
                    videoUri.putString(ChatListFragment.EXTRA_DISPLAY_NAME, msgObj.getTitle());
                    videoUri.putString("Unread", msgObj.getUnreadCount());
                    i.putExtras(videoUri);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    chatFragment.startActivity(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
