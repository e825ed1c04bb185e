/*
 * Plain container for the views of one conversation row, read by the row binders. A field may be
 * null for a layout that lacks that view, and the binders null-check most fields before use.
 */
package com.rensario.encchat.conversation;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ConversationViewHolder {
    public TextView nameText;
    public TextView dateText;
    public TextView timeText;
    public ImageView avatarIcon;
    public ImageView thumbIcon;
    public TextView headerText;
    public int viewHolderState = 0;
    public TextView footerText;
    public ImageView statusIcon;
    public String boundId = null;
    public LinearLayout bubbleContainer;
    public LinearLayout audioContainer;
    public LinearLayout mediaBubble;
    public LinearLayout textBubble;
    public ImageView playIcon;
    public TextView durationLabel;
    public ProgressBar progressBar;
    public Button retryButton;
    public Button actionButton;
    public ImageView readIcon;
    public ImageView quoteIcon;
    /**
     * In audio rows, shows the measured duration or the elapsed wait time in minutes and seconds.
     */
    public TextView timeLabel;
    public TextView sizeText;
    public TextView quoteText;
    public TextView selfDestructText;
    public ImageView lockStatusIcon;
    public LoadingView loadingView;
}
