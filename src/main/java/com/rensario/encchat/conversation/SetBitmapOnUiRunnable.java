/*
 * Posted to the UI thread when the embedded thumbnail fallback is used. It crops the bitmap into
 * the loader's ImageView, then starts ReleaseLoadRunnableAlt on a new thread, so refresh runs off
 * the UI thread.
 */
package com.rensario.encchat.conversation;

import android.graphics.Bitmap;
import android.widget.ImageView;

class SetBitmapOnUiRunnable implements Runnable
{
	final ImageLoadTask loader;
	final Bitmap bitmap;

	SetBitmapOnUiRunnable( ImageLoadTask task, Bitmap bitmap )
	{
		loader = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run()
	{
		loader.imageView.setScaleType( ImageView.ScaleType.CENTER_CROP );
		loader.imageView.setImageBitmap( bitmap );

		new Thread( new ReleaseLoadRunnableAlt( this ) ).start();
	}
}
