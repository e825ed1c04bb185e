/*
 * Fills a shared-contact row. The action button shows the contact name after a localized prefix,
 * the footer shows the media display name, and the avatar appears only in group chats. Outgoing
 * rows also show the status text, while incoming rows may show the sender name in quoteText,
 * coloured with the value from getMucStatus. After filling the views, the constructor attaches a
 * long-click listener that holds this binder.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.view.View;

import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;

public class ContactBubbleBinder
{
	/**
	 * Copy of the showQuote argument; it decides whether incoming rows show the sender name.
	 */
	private boolean showStatus = false;

	public ContactBubbleBinder( Activity act, ConversationViewHolder itemViewHolder, ConversationContentData msgContent, boolean groupChat, boolean showQuote )
	{
		showStatus = showQuote;

		ChatMessage jcmsg = msgContent.getMessage();
		// The label is the contact_prefix string followed directly by the message's contactName,
		// with no separator added here.
		String contactName = act.getResources().getString( R.string.contact_prefix ) + jcmsg.contactName;

		if( msgContent == null || itemViewHolder == null )
			return;

		if( msgContent.isFromMe() )
		{
			if( itemViewHolder.actionButton != null )
			{
				itemViewHolder.actionButton.setText( contactName );
			}

			if( itemViewHolder.timeText != null )
			{
				itemViewHolder.timeText.setText( msgContent.getStatusText() );
			}

			if( itemViewHolder.footerText != null )
			{
				itemViewHolder.footerText.setText( msgContent.getMediaDisplayName() );
			}

			if( itemViewHolder.avatarIcon != null )
			{
				if( groupChat )
					itemViewHolder.avatarIcon.setVisibility( View.VISIBLE );
				else
					itemViewHolder.avatarIcon.setVisibility( View.GONE );
			}

		}
		else
		{

			if( itemViewHolder.quoteText != null )
			{
				if( showStatus )
				{
					itemViewHolder.quoteText.setVisibility( View.VISIBLE );
					itemViewHolder.quoteText.setText( msgContent.getContactName() );
					itemViewHolder.quoteText.setTextColor( msgContent.getMucStatus() );
				}
				else
				{
					itemViewHolder.quoteText.setVisibility( View.GONE );
				}
			}

			if( itemViewHolder.actionButton != null )
			{
				itemViewHolder.actionButton.setText( contactName );
			}

			if( itemViewHolder.footerText != null )
			{
				itemViewHolder.footerText.setText( msgContent.getMediaDisplayName() );
			}

			if( itemViewHolder.avatarIcon != null )
			{
				if( groupChat )
					itemViewHolder.avatarIcon.setVisibility( View.VISIBLE );
				else
					itemViewHolder.avatarIcon.setVisibility( View.GONE );

			}

		}

		itemViewHolder.actionButton.setOnLongClickListener( new ContactLongClickListener( this ) );
	}

	/**
	 * Has an empty body; the long-click listener keeps this binder as its owner.
	 */
	public void refresh()
	{
	}

}
