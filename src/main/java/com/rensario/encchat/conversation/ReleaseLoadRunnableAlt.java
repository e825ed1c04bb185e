/*
 * Makes the same refresh call as ReleaseLoadRunnable, started by SetBitmapOnUiRunnable on its own
 * thread.
 */
package com.rensario.encchat.conversation;

class ReleaseLoadRunnableAlt implements Runnable
{
	final SetBitmapOnUiRunnable parent;

	ReleaseLoadRunnableAlt( SetBitmapOnUiRunnable r )
	{
		parent = r;
	}

	@Override
	public void run()
	{
		parent.loader.binder.refresh();
	}
}
