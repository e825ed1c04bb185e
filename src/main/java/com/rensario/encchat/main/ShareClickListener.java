/*
 * Shares text through the app picked in the dialog. The MediaTags fields are reused as share data:
 * title is the package name and album the class name for setClassName, path is the text and genre
 * the subject.
 */
package com.rensario.encchat.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.rensario.encchat.adapters.PackageListAdapter;
import com.rensario.encchat.model2.MediaTags;

class ShareClickListener implements DialogInterface.OnClickListener
{
	final SettingsFragment		owner;
	final PackageListAdapter	adapter;

	ShareClickListener(final SettingsFragment ownerIn, final PackageListAdapter adapterIn)
	{
		super();
		this.owner = ownerIn;
		this.adapter = adapterIn;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// which is the position clicked in the dialog, used as an index into the adapter.
		MediaTags pname = adapter.getItem(which);
		Intent sendIntent = new Intent();
		sendIntent.setClassName(pname.getTitle(), pname.getAlbum());
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, pname.getPath());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, pname.getGenre());
		owner.startActivity(sendIntent);

	}
}
