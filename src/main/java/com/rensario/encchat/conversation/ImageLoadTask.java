/*
 * Receives the result of a thumbnail load started for an image bubble. Either a loaded preview or,
 * on error, the thumbnail embedded in an unencrypted message is cached under the message's
 * mediaKey. The bitmap is then posted to the UI thread to fill the bubble's ImageView.
 * onThumbnailLoaded clears the binder's loadingImage flag so a later bind can start another load.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.chat.ImageProcessor;

class ImageLoadTask extends ImageProcessor
{
	final MessageBubbleBinder binder;
	final ConversationContentData message;
	final Activity activity;
	final ImageView imageView;

	ImageLoadTask( MessageBubbleBinder messageBubbleBinder, ConversationContentData msgContent, Activity act, ImageView thumb )
	{
		super();

		binder = messageBubbleBinder;
		message = msgContent;
		activity = act;
		imageView = thumb;
	}

	@Override
	public void onLoadError( int errorCode, String errorMessage )
	{
		// Fall back to the thumbnail embedded in an unencrypted message
		if( message.getMessage().thumbnailName != null && message.getMessage().thumbnailName.length() > 0 && !message.getMessage().isEncrypted )
		{
			// thumbnailName holds Base64 text here; it is decoded to bytes and then to a Bitmap.
			byte[] bitmapByteArray = CryptoUtils.base64Decode( message.getMessage().thumbnailName );
			Bitmap bytesBitmap = BitmapFactory.decodeByteArray( bitmapByteArray, 0, bitmapByteArray.length );
			ConversationActivity_v3.cacheImage( message.mediaKey, bytesBitmap );
			activity.runOnUiThread( new SetBitmapOnUiRunnable( this, bytesBitmap ) );
		}

	}

	@Override
	public void onThumbnailLoaded( Bitmap preview )
	{
		binder.loadingImage = false;

		if( preview != null )
		{
			ConversationActivity_v3.cacheImage( message.mediaKey, preview );
			activity.runOnUiThread( new SetBitmapRunnable( this, preview ) );
		}
	}
}
