/*
 * Posted to the UI thread with a loaded preview. It shows the preview centre-cropped in the
 * loader's ImageView, then calls the binder's refresh from a new thread through
 * ReleaseLoadRunnable.
 */
package com.rensario.encchat.conversation;

import android.graphics.Bitmap;
import android.widget.ImageView;

class SetBitmapRunnable implements Runnable
{
	final ImageLoadTask loader;
	final Bitmap bitmap;

	SetBitmapRunnable( ImageLoadTask imageLoadTask, Bitmap preview )
	{
		loader = imageLoadTask;
		bitmap = preview;
	}

	@Override
	public void run()
	{
		loader.imageView.setScaleType( ImageView.ScaleType.CENTER_CROP );
		loader.imageView.setImageBitmap( bitmap );

		new Thread( new ReleaseLoadRunnable( this ) ).start();
	}
}
