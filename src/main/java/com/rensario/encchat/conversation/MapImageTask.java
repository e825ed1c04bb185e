/*
 * Loads a map image from its URL through the ImageLoader base class. When loading finishes with a
 * bitmap, it caches the bitmap under the location key and posts MapImageApplyRunnable to the UI
 * thread.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.rensario.encchat.adapters.ImageLoader;

class MapImageTask extends ImageLoader
{
	final LocationBubbleBinder binder;
	final Activity activity;
	final String cacheKey;
	final ImageView imageView;

	MapImageTask( LocationBubbleBinder locationBubbleBinder, Context ctx, String href, String cacheKey, Activity act, ImageView img )
	{
		super( ctx, href );
		binder = locationBubbleBinder;
		this.cacheKey = cacheKey;
		activity = act;
		imageView = img;
	}

	@Override
	public void onLoadFinished()
	{

		// With no bitmap nothing is cached, so a later bind misses the cache and builds a new
		// task.
		if( currentBitmap != null )
		{
			ConversationActivity_v3.cacheImage( cacheKey, currentBitmap );
			activity.runOnUiThread( new MapImageApplyRunnable( this ) );
		}

	}
}
