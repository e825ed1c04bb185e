/*
 * Binds an image message row and starts loading its thumbnail. The constructor marks a row whose
 * content is in FileDownloader.activeDownloads as not retryable, and styles the bubble by
 * direction, self-destruct and encryption. A local file check decides whether an incoming
 * encrypted image shows the tap-to-download hint, and the constructor fills the self-destruct or
 * decrypted label. Outgoing rows, and incoming unread rows with no active transfer, then call
 * loadThumbnail. That method serves a bitmap from the activity's image cache or starts one
 * ImageLoadTask at a time, guarded by loadingImage. When a preview arrives, that task clears the
 * flag, and a shown bitmap leads to refresh, supplied by subclasses through Refreshable.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.FileDownloader;
import com.rensario.encchat.chat.ImageProcessor;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.io.File;

public abstract class MessageBubbleBinder implements Refreshable
{
	/**
	 * True while an ImageLoadTask started by this binder is pending, which stops a second load
	 * from starting; ImageLoadTask resets it when a thumbnail result arrives.
	 */
	boolean loadingImage = false;

	public MessageBubbleBinder( Activity act, ConversationViewHolder itemViewHolder, ConversationContentData msgContent, boolean groupChat, boolean showQuote )
	{
		if( msgContent == null || itemViewHolder == null )
			return;

		// Self-destruct is on only for a sendDate that is non-null and is neither "" nor "0".
		boolean selfDestruct = msgContent.getMessage().sendDate != null && !msgContent.getMessage().sendDate.equals( "" ) && !msgContent.getMessage().sendDate.equals( "0" );

		// A download already in progress for this content means no retry is offered; the media
		// state is updated with the message's refId.
		if( FileDownloader.activeDownloads.containsKey( msgContent.getContent() ) )
		{
			msgContent.setRetryable( false );
			msgContent.updateMedia( 0, 34, msgContent.getMessage().refId, 40 );
		}

		if( msgContent.isFromMe() )
		{
			if( itemViewHolder.timeText != null )
			{
				itemViewHolder.timeText.setText( msgContent.getStatusText() );
				// Outgoing rows show either the status text or the read icon. A retryable row
				// hides the time and shows readIcon; a non-retryable row does the reverse, with
				// readIcon going INVISIBLE so it keeps its space.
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
			{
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

					// Names that are only a number, such as "42" or "-3.5", are shown as they are;
					// any other name goes through ChatContext.toDisplayText.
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

		if( itemViewHolder.retryButton != null )
		{
			itemViewHolder.retryButton.setVisibility( View.GONE );
		}

		if( itemViewHolder.dateText != null )
		{
			if ( !msgContent.isFromMe() )
			{
				// The local image path comes from the file stored for this message's mediaKey (two
				// photos can share a display name, the file name in their links), or for a row
				// without one from the avatar text for the display name; else from the display
				// name itself. It is resolved under external storage.
				String contactId = msgContent.mediaKey != null ? DbFacade.getFileNameByFileId( act, msgContent.mediaKey ) : DbFacade.getSystemFileName( act, msgContent.getDisplayName() );

				if( contactId == null )
					contactId = msgContent.getDisplayName();

				String contactFname = ImageProcessor.getImagePath( contactId );

				File localImage = new File( Environment.getExternalStorageDirectory(), contactFname );


				boolean localExist = localImage.exists();
				// Retryable is true exactly when the local image file is missing, so an existing
				// file suppresses the download hint below.
				if( localExist )
					msgContent.setRetryable( false );
				else
					msgContent.setRetryable( true );

				// The hint shows only for an encrypted message with no active transfer, no local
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
				// "a#b" yields "b" as the timestamp. With "a#" the split drops the empty tail,
				// leaving one element, so the label shows the plain self-destruct text.
				String[] sendDateTimeArr = sendDate.split( "#" );
				String timeStamp = sendDateTimeArr.length > 1 ? sendDateTimeArr[1] : null;

				if( timeStamp != null )
				{
					TimeStampFormatter timeStampFormatter = TimeStampFormatter.getInstance();

					StringBuilder timeBuilder = new StringBuilder();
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
		else if( !selfDestruct )
		{
			itemViewHolder.selfDestructText.setVisibility( View.GONE );

		}

		if( msgContent.isFromMe() )
		{

			// transfer is false only for status codes -1 and 0, and then the loading view is
			// shown; any other code, such as 1, hides it.
			boolean transfer = !(msgContent.getStatusCode() == -1 || msgContent.getStatusCode() == 0);

			itemViewHolder.loadingView.setVisibility( transfer ? View.GONE : View.VISIBLE );

			loadThumbnail( act, itemViewHolder, msgContent );
		}
		else
		{
			// An incoming image that has no active transfer and is not yet read gets the photo
			// placeholder, centred on a download background, before the thumbnail load. Otherwise
			// only the loading view is shown and no load starts.
			if( !msgContent.isTransferActive() && !msgContent.read )
			{
				itemViewHolder.loadingView.setVisibility( View.GONE );


				itemViewHolder.thumbIcon.setVisibility( View.VISIBLE );
				itemViewHolder.thumbIcon.setScaleType( ImageView.ScaleType.CENTER );
				itemViewHolder.thumbIcon.setImageResource( R.drawable.chat_bubble_icon_photo );
				itemViewHolder.thumbIcon.setBackgroundResource( R.drawable.chat_bubble_media_download__background_selector );

				loadThumbnail( act, itemViewHolder, msgContent );
			}
			else
			{
				itemViewHolder.loadingView.setVisibility( View.VISIBLE );
			}
		}

	}

	/**
	 * Finds the file to thumbnail and fills the view from the cache or from a new load. With a
	 * mediaKey, the file name is looked up by that id. Without one, DbFacade.getFileId is called
	 * with the display name, and its result becomes both the name used for loading and the new
	 * mediaKey. A null lookup falls back to the display name. Does nothing when the holder has no
	 * thumbIcon.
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

			// The cache is keyed by mediaKey, the same key ImageLoadTask stores under, so a
			// finished load is served from here on the next bind.
			Bitmap currentBitmap = ConversationActivity_v3.getCachedImage( msgContent.mediaKey );

			if( currentBitmap != null )
			{
				thumb.setScaleType( ImageView.ScaleType.CENTER_CROP );

				thumb.setImageBitmap( currentBitmap );

				thumb.setVisibility( View.VISIBLE );
			}
			else if( !loadingImage )
			{
				// Set before the load so that a rebind while it runs does not start another; the
				// timed-out branch clears it again at once.
				loadingImage = true;
				long currentTimeMillis = System.currentTimeMillis();
				boolean timedOut = msgContent.isTimedOut( currentTimeMillis );

				// A timed-out message gets a transparent image instead of a load.
				if( timedOut )
				{
					loadingImage = false;
					thumb.setScaleType( ImageView.ScaleType.CENTER_CROP );
					thumb.setImageResource( android.R.color.transparent );
				}
				else
				{
					ImageLoadTask imageLoader = new ImageLoadTask( this, msgContent, act, thumb );

					imageLoader.generateThumbnail( act, fileName );
				}

			}

		}

	}
}
