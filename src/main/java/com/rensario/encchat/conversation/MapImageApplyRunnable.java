/*
 * Posted to the UI thread by MapImageTask; it shows the loaded map, tags the view with its cache
 * key, then calls the binder's refresh.
 */
package com.rensario.encchat.conversation;

class MapImageApplyRunnable implements Runnable
{
	final MapImageTask task;

	MapImageApplyRunnable( MapImageTask mapImageTask )
	{
		task = mapImageTask;
	}

	@Override
	public void run()
	{
		task.imageView.setImageBitmap( task.currentBitmap );
		task.imageView.setTag( task.cacheKey );
		task.binder.refresh();
	}
}
