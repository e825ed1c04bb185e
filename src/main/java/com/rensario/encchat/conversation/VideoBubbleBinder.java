/*
 * Binds a video message row much like the image binder. It styles the bubble by direction,
 * self-destruct and encryption, and shows the tap-to-download hint for an incoming encrypted video
 * with no local file. It also fills the self-destruct or decrypted label and loads a thumbnail.
 * Loading goes through the activity's image cache keyed by mediaKey. On a miss, when no load is
 * pending, it starts one VideoThumbnailLoadTask guarded by loadingImage. refresh comes from the
 * subclass through Refreshable.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.FileDownloader;
import com.rensario.encchat.chat.VideoProcessor;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.io.File;

public abstract class VideoBubbleBinder implements Refreshable
{
	/**
	 * Set just before a VideoThumbnailLoadTask starts, so a rebind that misses the cache does not
	 * start a second load.
	 */
	boolean loadingImage = false;


	public VideoBubbleBinder( Activity act, ConversationViewHolder itemViewHolder, ConversationContentData msgContent, boolean groupChat, int color, boolean showQuote )
	{

		if( msgContent == null || itemViewHolder == null )
			return;

		// Only a sendDate that is non-null and is neither "" nor "0" makes the message
		// self-destructing.
		boolean selfDestruct = msgContent.getMessage().sendDate != null && !msgContent.getMessage().sendDate.equals( "" ) && !msgContent.getMessage().sendDate.equals( "0" );


		// A download already running for this content makes the row non-retryable before the views
		// below read that flag.
		if( FileDownloader.activeDownloads.containsKey( msgContent.getContent() ) )
		{
			msgContent.setRetryable( false );
			msgContent.updateMedia( 0, 34, msgContent.getMessage().refId, 41 );
		}

		if( msgContent.isFromMe() )
		{
			if( itemViewHolder.timeText != null )
			{
				itemViewHolder.timeText.setText( msgContent.getStatusText() );
				// Retryable outgoing rows swap the time for readIcon; otherwise readIcon is
				// INVISIBLE and still takes its space.
				itemViewHolder.timeText.setVisibility( msgContent.isRetryable() ? View.GONE : View.VISIBLE );
			}

			if( itemViewHolder.readIcon != null )
			{
				itemViewHolder.readIcon.setVisibility( msgContent.isRetryable() ? View.VISIBLE : View.INVISIBLE );
			}

			if( selfDestruct )
			{
				itemViewHolder.mediaBubble.setBackgroundResource( R.drawable.chat_bubble_c3 );
			}
			else
			{//chat bubble color
				int bubbleWrapper = msgContent.getMessage().isEncrypted ? R.drawable.chat_bubble_c2 : R.drawable.chat_bubble_c5;
				itemViewHolder.mediaBubble.setBackgroundResource( bubbleWrapper );
			}

		}
		else
		{

			if( itemViewHolder.quoteText != null )
			{
				if( showQuote )
				{
					itemViewHolder.quoteText.setVisibility( View.VISIBLE );
					String quoteText = msgContent.getContactName();

					// A numeric-only name such as "7" or "-0.5" is shown as is; any other name
					// goes through ChatContext.toDisplayText.
					if( quoteText.matches( "-?\\d+(\\.\\d+)?" ))
					{
						itemViewHolder.quoteText.setText( quoteText );
					}
					else
					{
						ChatContext chatContext = new ChatContext( act );
						itemViewHolder.quoteText.setText( chatContext.toDisplayText( quoteText ) );
					}

					itemViewHolder.quoteText.setTextColor( msgContent.getMucStatus() );
				}
				else
				{
					itemViewHolder.quoteText.setVisibility( View.GONE );
				}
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

		if( itemViewHolder.dateText != null )
		{
			if ( !msgContent.isFromMe() )
			{
				// Unlike the image binder, the local check always looks up by display name, never
				// by mediaKey, and builds the path with VideoProcessor.localVideoPath under
				// external storage.
				String contactId = DbFacade.getSystemFileName( act, msgContent.getDisplayName() );

				if( contactId == null )
					contactId = msgContent.getDisplayName();

				final String thumbnailFileName = VideoProcessor.localVideoPath( contactId );

				File filTest = new File( Environment.getExternalStorageDirectory(), thumbnailFileName );

				boolean localExist = filTest.exists();

				// A missing local file makes the row retryable, which enables the download hint
				// below.
				msgContent.setRetryable( !localExist );

				// The hint shows only for an encrypted video with no active transfer, no local
				// file, and the row not selected.
				if( msgContent.getMessage().isEncrypted && !msgContent.isTransferActive() && msgContent.isRetryable() && !msgContent.selected )
				{
					itemViewHolder.dateText.setVisibility( View.VISIBLE );

					itemViewHolder.dateText.setText( KryptoApplication.getInstance().getResources().getString( R.string.chat_tap_to_download ) );
				}
				else
				{
					itemViewHolder.dateText.setVisibility( View.GONE );

				}
			}

			else
			{
				itemViewHolder.dateText.setVisibility( View.GONE );
			}
		}

		if( itemViewHolder.retryButton != null )
		{
			itemViewHolder.retryButton.setVisibility( View.GONE );
		}

		if( itemViewHolder.statusIcon != null )
		{
			itemViewHolder.statusIcon.setVisibility( View.GONE );
		}

		// A set "sendDate" marks a self-destructing message; after '#' it may carry the destruction time.
		if( selfDestruct )
		{
			itemViewHolder.selfDestructText.setVisibility( View.VISIBLE );

			String sendDate = msgContent.getMessage().sendDate;

			if( sendDate != null && sendDate.contains( "#" ) )
			{
				// "a#b" yields "b". With "a#" only one element remains, so the label shows the
				// plain self-destruct text.
				String[] sendDateTimeArr = sendDate.split( "#" );
				String timeStamp = sendDateTimeArr.length > 1 ? sendDateTimeArr[1] : null;

				if( timeStamp != null )
				{
					TimeStampFormatter timeStampFormatter = TimeStampFormatter.getInstance();

					StringBuilder timeBuilder = new StringBuilder();
					// The label reads as the chat_self_destruct_at text, a space, then the time in
					// 24-hour or 12-hour form, as is24HourFormat reports for this activity.
					timeBuilder.append( act.getString( R.string.chat_self_destruct_at ) + " " );

					if( timeStampFormatter.is24HourFormat( act ) )
					{
						String time24Hour = timeStampFormatter.toTime24( timeStamp );
						timeBuilder.append( time24Hour );
					}
					else
					{
						String time12Hour = timeStampFormatter.toTime12Hour( timeStamp );
						timeBuilder.append( time12Hour );
					}

					itemViewHolder.selfDestructText.setText( timeBuilder );
				}
				else
				{
					itemViewHolder.selfDestructText.setText( KryptoApplication.getInstance().getResources().getString( R.string.Self_destruct ) );
				}
			}
			else
			{
				itemViewHolder.selfDestructText.setText( KryptoApplication.getInstance().getResources().getString( R.string.Self_destruct ) );
			}
		}
		else if( !msgContent.getMessage().isEncrypted )
		{
			itemViewHolder.selfDestructText.setVisibility( View.VISIBLE );

			itemViewHolder.selfDestructText.setText( KryptoApplication.getInstance().getResources().getString( R.string.decrypted ) );
		}
		else
		{
			// Encrypted videos that are not self-destructing get no label.
			itemViewHolder.selfDestructText.setVisibility( View.GONE );
		}

		if( msgContent.isFromMe() )
		{
			// Status -1 or 0 keeps the loading view visible; any other code hides it.
			boolean transfer = !(msgContent.getStatusCode() == -1 || msgContent.getStatusCode() == 0);

			itemViewHolder.loadingView.setVisibility( transfer ? View.GONE : View.VISIBLE );

			loadThumbnail( act, itemViewHolder, msgContent );
		}
		else
		{
			// Incoming videos that are unread and not transferring show the video icon and start a
			// thumbnail load; otherwise only the loading view shows.
			if( !msgContent.isTransferActive() && !msgContent.read )
			{
				itemViewHolder.loadingView.setVisibility( View.GONE );

				itemViewHolder.thumbIcon.setVisibility( View.VISIBLE );

				itemViewHolder.thumbIcon.setImageResource( R.drawable.chat_bubble_icon_video );

				loadThumbnail( act, itemViewHolder, msgContent );
			}
			else
			{
				itemViewHolder.loadingView.setVisibility( View.VISIBLE );
			}
		}
	}

	/**
	 * Resolves the file name as the image binder does: by mediaKey, or else via DbFacade.getFileId
	 * on the display name, whose result also becomes the mediaKey. It falls back to the display
	 * name when the lookup returns null. Unlike the image binder, it leaves the scale type
	 * unchanged on a cache hit.
	 */
	private void loadThumbnail( Activity act, ConversationViewHolder itemViewHolder, ConversationContentData msgContent )
	{
		ImageView thumb = itemViewHolder.thumbIcon;

		if( thumb != null )
		{
			String fileName = msgContent.getDisplayName();

			if( msgContent.mediaKey != null )
				fileName = DbFacade.getFileNameByFileId( act, msgContent.mediaKey );
			else
			{
				String secTitle = DbFacade.getFileId( act, fileName );
				fileName = secTitle;
				msgContent.mediaKey = secTitle;
			}

			if( fileName == null )
				fileName = msgContent.getDisplayName();


			// Keyed by mediaKey, which may have been set just above.
			Bitmap currentBitmap = ConversationActivity_v3.getCachedImage( msgContent.mediaKey );

			if( currentBitmap != null )
			{
				thumb.setImageBitmap( currentBitmap );

				thumb.setVisibility( View.VISIBLE );
			}
			else if( !loadingImage )
			{
				loadingImage = true;

				VideoThumbnailLoadTask imageLoader = new VideoThumbnailLoadTask( this, msgContent, act, thumb );

				imageLoader.loadThumbnailAsync( act, fileName );
			}

		}

	}

	/**
	 * Runs a DelayedLoadRunnable for this message on a new thread, so the caller does not wait for
	 * it.
	 */
	private void startLocalTimer( ConversationContentData msgContent )
	{
		AppLogger.logInfo( "ConversationView_normalMsg_Video", "beginLocalTimerrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr" );

		DelayedLoadRunnable downloadRunnable = new DelayedLoadRunnable( this, msgContent );

		new Thread( downloadRunnable ).start();
	}
}
