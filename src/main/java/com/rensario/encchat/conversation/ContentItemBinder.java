/*
 * Fills a text message row inside the constructor. Outgoing rows get status text and a bubble
 * drawable; incoming rows get the sender name and their bubble. Every row then gets the formatted
 * message text, media name, avatar, a self-destruct or decrypted label, and an SMS lock icon. The
 * timer check and self-destruct formatting follow the same rules as the audio row binder.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.view.View;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

public class ContentItemBinder {
    public ContentItemBinder(Activity activity, ConversationViewHolder holder,
                             ConversationContentData contentToRender, boolean asSender, ChatContext chatContext, boolean showSenderName) {

        if (contentToRender != null && holder != null) {
            // A timer exists when sendDate is non-null, non-empty and not "0"; it picks the timed
            // bubble and the self-destruct label.
            boolean timeExist = contentToRender.getMessage().sendDate != null
                    && !contentToRender.getMessage().sendDate.equals("") && !contentToRender.getMessage().sendDate.equals("0");
            if (contentToRender.isFromMe()) {
                if (holder.timeText != null) {
                    holder.timeText.setText(contentToRender.getStatusText());
                }
                //DRAWABLE TO DISPLAY
                if (timeExist) {
                    holder.mediaBubble.setBackgroundResource(R.drawable.chat_bubble_c3);
                } else {
                    holder.mediaBubble.setBackgroundResource(contentToRender.getMessage().isEncrypted ? R.drawable.chat_bubble_c2 : R.drawable.chat_bubble_c5);
                }
            } else {
                if (holder.quoteText != null) {
                    // The sender name appears only when showSenderName is true, and numeric names
                    // such as "42" skip ChatContext formatting.
                    if (showSenderName) {
                        holder.quoteText.setVisibility(View.VISIBLE);
                        String name = contentToRender.getContactName();
                        if (name.matches("-?\\d+(\\.\\d+)?")) { //match a decimal number
                            holder.quoteText.setText(name);
                        } else {
                            holder.quoteText.setText(chatContext.format(name));
                        }
                        holder.quoteText.setTextColor(contentToRender.getMucStatus());
                    } else {
                        holder.quoteText.setVisibility(View.GONE);
                    }
                }
                //IF HAS TIME
                if (timeExist) {
                    holder.textBubble.setBackgroundResource(R.drawable.chat_bubble_c4);

                } else
                    holder.textBubble.setBackgroundResource(contentToRender.getMessage().isEncrypted ? R.drawable.chat_bubble_c1 : R.drawable.chat_bubble_c6);
            }
            if (holder.headerText != null) {
                // getFormattedText caches the formatted text per content hash, so rebinding the
                // same item does not format it again.
                holder.headerText.setText(contentToRender.getFormattedText(chatContext));
            }
            if (holder.footerText != null) {
                holder.footerText.setText(contentToRender.getMediaDisplayName());
            }
            if (holder.avatarIcon != null) {
                // The avatar visibility follows asSender, not showSenderName.
                holder.avatarIcon.setVisibility(asSender ? View.VISIBLE : View.GONE);
            }

            if (timeExist) {
                holder.selfDestructText.setVisibility(View.VISIBLE);
                String sendDate = contentToRender.getMessage().sendDate;
                // The destruct time is whatever follows the first '#'; with no '#', or nothing
                // after it, the generic Self_destruct text is used.
                if (sendDate != null && sendDate.contains("#")) {
                    String[] parts = sendDate.split("#");
                    String time = parts.length > 1 ? parts[1] : null;
                    if (time != null) {
                        TimeStampFormatter timeStampFormatter = TimeStampFormatter.getInstance();
                        StringBuilder sb = new StringBuilder(activity.getString(R.string.chat_self_destruct_at));
                        sb.append(" ");
                        if (timeStampFormatter.is24HourFormat(activity)) {
                            sb.append(timeStampFormatter.toTime24(time));
                        } else {
                            String time24h = timeStampFormatter.toTime12Hour(time);
                            sb.append(time24h);
                        }
                        holder.selfDestructText.setText(sb);
                    } else {
                        holder.selfDestructText.setText(KryptoApplication.getInstance().getResources().getString(R.string.Self_destruct));
                    }
                } else {
                    holder.selfDestructText.setText(KryptoApplication.getInstance().getResources().getString(R.string.Self_destruct));
                }
            } else {
                // Without a timer, plain messages are labelled decrypted and encrypted ones hide
                // the label.
                if (!contentToRender.getMessage().isEncrypted) {
                    holder.selfDestructText.setVisibility(View.VISIBLE);
                    holder.selfDestructText.setText(KryptoApplication.getInstance().getResources().getString(R.string.decrypted));
                } else {
                    holder.selfDestructText.setVisibility(View.GONE);
                }
            }
            // Any exception while setting the lock icon, such as a NullPointerException from a
            // layout with no lock icon view, is printed and swallowed so the constructor still
            // completes.
            try {
                holder.lockStatusIcon.setVisibility(contentToRender.isSentBySms() ? View.VISIBLE : View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    public void release() {
    }

}
