/*
 * Groups the text, image and badge views of one conversation list row into fields set and read
 * within the package.
 */
package com.rensario.encchat.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.BadgerView;

class ConversationViewHolder 
{
	TextView contactName;
	TextView lastMessage;
	TextView timeStamp;
	ImageView avatar;
	ImageView callIcon;
	BadgerView unreadBadge;
	TextView statusText;
	ImageView sendIcon;
	ImageView deleteButton;
}
