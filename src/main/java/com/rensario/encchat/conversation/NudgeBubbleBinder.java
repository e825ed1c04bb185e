/*
 * Fills a nudge row. quoteText gets a fixed outbound or inbound nudge string depending on
 * direction, the footer gets the media display name, and the avatar is shown only in group chats.
 * Only outgoing rows also get the status text in timeText.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.view.View;

import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ChatContext;

public class NudgeBubbleBinder
{
	public NudgeBubbleBinder( Activity act, ConversationViewHolder itemViewHolder, ConversationContentData msgContent, boolean groupChat, ChatContext jcc )
	{

		if( msgContent == null || itemViewHolder == null )
			return;

		if( msgContent.isFromMe() )
		{
			if( itemViewHolder.quoteText != null )
			{
				// setText with a resource id loads the localized string directly, so no Activity
				// lookup is needed.
				itemViewHolder.quoteText.setText( R.string.nudge_outbound );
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
				itemViewHolder.quoteText.setText( R.string.nudge_inbound );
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

	}

}
