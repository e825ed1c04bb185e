/*
 * Fills a shared-location row and loads its map preview. The constructor sets the flag icon, the
 * footer and the avatar (visible only in group chats). Depending on direction it also sets the
 * status text or the sender name in quoteText, then calls loadLocationMap. For a non-null message,
 * that method keys the map by the message's "latitude,longitude" text: a cached bitmap is applied
 * at once. Otherwise a MapImageTask is built with a map URL sized to the screen; that task caches
 * the result and calls back refresh, which subclasses supply through Refreshable.
 */
package com.rensario.encchat.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;

public abstract class LocationBubbleBinder implements Refreshable
{
	/**
	 * Copy of showQuote; when true, incoming rows show the sender name.
	 */
	private boolean showStatus = false;

	public LocationBubbleBinder( Activity act, ConversationViewHolder itemViewHolder, ConversationContentData msgContent, boolean isGroup, boolean showQuote )
	{
		showStatus = showQuote;
		if( msgContent == null || itemViewHolder == null )
			return;

		if( msgContent.isFromMe() )
		{
			if( itemViewHolder.thumbIcon != null )
			{
				itemViewHolder.thumbIcon.setImageResource( R.drawable.cri_flagbubble );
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
				if( isGroup )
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

			if( itemViewHolder.thumbIcon != null )
			{
				itemViewHolder.thumbIcon.setImageResource( R.drawable.cri_flagbubble );
			}

			if( itemViewHolder.footerText != null )
			{
				itemViewHolder.footerText.setText( msgContent.getMediaDisplayName() );
			}

			if( itemViewHolder.avatarIcon != null )
			{
				if( isGroup )
					itemViewHolder.avatarIcon.setVisibility( View.VISIBLE );
				else
					itemViewHolder.avatarIcon.setVisibility( View.GONE );
			}

		}

		// thumbIcon is passed without a null check. loadLocationMap checks it before applying a
		// cached map.
		loadLocationMap( act, msgContent.getMessage(), itemViewHolder.thumbIcon );
	}


	@SuppressLint( "NewApi" )
	private void loadLocationMap( Activity act, ChatMessage jcMsg, final ImageView imgView )
	{
		AppLogger.logInfo( "ConversationView_normalMsg_location", "loadTheLocation:jcMsg:" + jcMsg );


		int screenWidth = 0;
		Point screenSize = new Point();
		WindowManager wm = act.getWindowManager();

		// API 13 and later report the width through Display.getSize, while older releases fall
		// back to Display.getWidth; the lint suppression above covers this version-guarded call.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
		{
			Display display = wm.getDefaultDisplay();
			display.getSize( screenSize );
			screenWidth = screenSize.x;
		}
		else
		{
			screenWidth = wm.getDefaultDisplay().getWidth();
		}


		if( jcMsg != null )
		{
			String temptude = jcMsg.latitude;
			String templongitude = jcMsg.longitude;

			// The key is plain concatenation, e.g. latitude "1.5" and longitude "2.5" give
			// "1.5,2.5"; MapImageTask caches under this same key.
			String cacheKey = temptude + ',' + templongitude;

			Bitmap bitmap = ConversationActivity_v3.getCachedImage( cacheKey );

			if( bitmap != null )
			{
				if( imgView != null )
					imgView.setImageBitmap( bitmap );
			}
			else
			{
				// The map image is requested at 80% of the screen width, cast down to int: a
				// 1080-pixel-wide screen asks for 864.
				String mapHref = AppUtils.getMapImageUrl( temptude, templongitude, (int)(0.8 * screenWidth) );

				MapImageTask mapTask = new MapImageTask( this, act, mapHref, cacheKey, act, imgView );
			}

		}


	}

}
