/*
 * Acts on an option chosen from a message's options dialog: saving its media, copying its text,
 * forwarding it, or deleting it from the list and storage. The clicked row is first mapped through
 * MessageMenuBuilder.adjustIndex, and the switch works on the mapped value, so the shown row order
 * can differ from the case numbers.
 */
package com.rensario.encchat.conversation;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rensario.encchat.util.ClipboardUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.action.MediaSaver;

class MessageOptionsClickListener implements DialogInterface.OnClickListener {
    final ConversationActivity_v3 activity;
    final ChatMessage chatMessage;
    final String jid;
    final ConversationContentData message;
    final MediaSaver mediaSaver;
    final MessageMenuBuilder menuBuilder;

    MessageOptionsClickListener(ConversationActivity_v3 activity, MessageMenuBuilder menuBuilder, MediaSaver saver, ChatMessage chatMessage, String jid, ConversationContentData message) {
        this.activity = activity;
        this.menuBuilder = menuBuilder;
        this.mediaSaver = saver;
        this.chatMessage = chatMessage;
        this.jid = jid;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.menuBuilder.adjustIndex(which)) {
            case 0:
                this.mediaSaver.saveMedia();
                break;
            case 1:
                try {
                    ClipboardUtil.setClipboardText(this.activity.context, this.chatMessage.getDisplayText());
                    // Duration 0 is Toast.LENGTH_SHORT. If the clipboard write throws, the failure
                    // text is shown instead.
                    Toast.makeText(this.activity.context, R.string.copySuccess, 0).show();
                    break;
                } catch (Exception e) {
                    Toast.makeText(this.activity.context, R.string.copyFail, 0).show();
                    break;
                }
            case 2:
                // Passes the raw content, the chat message type and the message's encryption flag
                // to the activity's forward helper.
                ConversationActivity_v3.openForwardSelectionStatic(this.activity, this.jid, this.message.getContent(), this.chatMessage.getType(), this.message.getMessage().isEncrypted);
                break;
            case 3:
                // The redraw and file cleanup run only when the adapter reports a removal, and
                // stopPlaying is called first for a message marked waiting. markAsReadStatic below
                // runs after every attempt, including a failed removal.
                if (this.activity.messageAdapter.deleteMessage(this.message.getMsgId())) {
                    if (this.message != null && this.message.waiting) {
                        this.activity.stopPlaying(this.message);
                    }
                    this.activity.messageAdapter.notifyDataSetChanged();
                    if (this.message.mediaKey != null) {
                        DbFacade.deleteFilesById(this.activity.context, this.message.mediaKey);
                    }
                    this.activity.deleteTempFile(this.message);
                }
                // a group's deleted message is recorded, so the room's history doesn't bring it back
                ConversationActivity_v3.markAsReadStatic(this.activity, this.message.getMsgId());
                break;
        }
    }
}
