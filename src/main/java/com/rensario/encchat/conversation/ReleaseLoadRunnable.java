/*
 * Calls the image binder's refresh; SetBitmapRunnable runs it on a new thread after the bitmap is
 * shown.
 */
package com.rensario.encchat.conversation;

class ReleaseLoadRunnable implements Runnable
{
	final SetBitmapRunnable parent;

	ReleaseLoadRunnable( SetBitmapRunnable setBitmapRunnable )
	{
		parent = setBitmapRunnable;
	}

	@Override
	public void run()
	{
		parent.loader.binder.refresh();
	}
}
