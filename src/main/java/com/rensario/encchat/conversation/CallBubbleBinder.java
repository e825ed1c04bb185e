/*
 * Styles a call-log row in the conversation list. It picks the call icon from the call status
 * code, fills the duration and footer labels, and sets the bubble background from the direction,
 * the self-destruct flag and the encryption flag. All work happens in the constructor, which
 * writes straight into the views of the passed holder. Outgoing rows colour mediaBubble and
 * incoming rows colour textBubble.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;

import com.rensario.encchat.app.R;

public class CallBubbleBinder
{
	public CallBubbleBinder( Activity act, ConversationViewHolder itemViewHolder, ConversationContentData msgContent, boolean groupChat, int color, boolean showQuote )
	{

		if( msgContent == null || itemViewHolder == null )
			return;

		// A message counts as self-destructing only when sendDate is non-null and is neither ""
		// nor "0"; for example, a sendDate of "0" gives false.
		boolean selfDestruct = msgContent.getMessage().sendDate != null && !msgContent.getMessage().sendDate.equals( "" ) && !msgContent.getMessage().sendDate.equals( "0" );

		if( msgContent.isFromMe() )
		{
			if( itemViewHolder.thumbIcon != null )
			{
				// Status code 502 picks the alternate call icon; every other code, in either
				// direction, gets the plain one.
				if( msgContent.getCallStatusCode() == 502 )
				{
					itemViewHolder.thumbIcon.setImageResource( R.drawable.chatbubble_call2 );
				}
				else
				{
					itemViewHolder.thumbIcon.setImageResource( R.drawable.chatbubble_call );
				}
			}

			if( itemViewHolder.durationLabel != null )
			{
				// Concatenating with "" turns whatever getDisplayMsg returns into a String, so a
				// null reference would show as the text "null".
				itemViewHolder.durationLabel.setText( msgContent.getDisplayMsg() + "" );
			}

			if( itemViewHolder.footerText != null )
			{
				itemViewHolder.footerText.setText( msgContent.getMediaDisplayName() );
			}


			//Chat bubble color

			if( selfDestruct )
			{
				itemViewHolder.mediaBubble.setBackgroundResource( R.drawable.chat_bubble_c3 );
			}
			else
			{
				int bubbleWrapper = msgContent.getMessage().isEncrypted ? R.drawable.chat_bubble_c2 : R.drawable.chat_bubble_c5;
				itemViewHolder.mediaBubble.setBackgroundResource( bubbleWrapper );

			}

		}
		else
		{

			if( itemViewHolder.thumbIcon != null )
			{
				if( msgContent.getCallStatusCode() == 502 )
				{
					itemViewHolder.thumbIcon.setImageResource( R.drawable.chatbubble_call2 );

				}
				else
				{
					itemViewHolder.thumbIcon.setImageResource( R.drawable.chatbubble_call );
				}
			}

			if( itemViewHolder.durationLabel != null )
			{
				itemViewHolder.durationLabel.setText( msgContent.getDisplayMsg() + "" );
			}

			if( itemViewHolder.footerText != null )
			{
				itemViewHolder.footerText.setText( msgContent.getMediaDisplayName() );
			}

			if( selfDestruct )
			{
				itemViewHolder.textBubble.setBackgroundResource( R.drawable.chat_bubble_c4 );
			}
			else
			{
				int bubbleWrapper = msgContent.getMessage().isEncrypted ? R.drawable.chat_bubble_c1 : R.drawable.chat_bubble_c6;
				itemViewHolder.textBubble.setBackgroundResource( bubbleWrapper );
			}

		}

	}
}
