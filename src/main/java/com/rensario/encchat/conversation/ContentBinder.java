/*
 * Writes a conversation item's date or time into the holder's nameText. bindContent shows the
 * media info date string when one exists. Otherwise it shows formattedTime and attaches a
 * ConversationTime built from the TimeSync clock, so later binds of the same item show that date
 * string instead.
 */
package com.rensario.encchat.conversation;

import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.encchat.ui.pro.ConversationTime;

/**
 * Binds the name text of a conversation item
 */
public class ContentBinder {
    private ConversationViewHolder holder;
    private ConversationContentData content;

    public ContentBinder(ConversationViewHolder aHolder, ConversationContentData aContentToRender) {
        super();
        holder = aHolder;
        this.content = aContentToRender;
    }

    public void bindContent() {
        if (content != null && holder != null && holder.nameText != null) {
            if (content.getMediaInfo() != null) {
                holder.nameText.setText(content.getMediaInfo().getDateString());
            } else {
                holder.nameText.setText(content.formattedTime);
                content.setMediaInfo(new ConversationTime(String.valueOf(TimeSync.getInstance().getCurrentTime())));
            }
        }
    }

    public void renderText() {
        if (content != null) {
            content.renderInto(holder.nameText);
        }
    }

    public void onRecycle() {
    }


}
