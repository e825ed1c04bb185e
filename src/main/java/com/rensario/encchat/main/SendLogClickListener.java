/*
 * Builds an email send intent with a fixed recipient, subject and body. It attaches the logger's
 * log file as a content Uri from the app's FileProvider and opens a chooser when the fragment has
 * an activity.
 */
package com.rensario.encchat.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.drasarex.sdk.log.Logger;

import java.io.File;

class SendLogClickListener implements View.OnClickListener
{
	final SettingsFragment owner;

	SendLogClickListener(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public void onClick(final View v)
	{

		String emailAddr = "support@vendor.example";
		String emailSubject = "Debug Log Report";
		String emailText = "System Auto generated content";

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setData(Uri.parse("mailto:"));

		sendIntent.setType("text/plain");

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddr });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);

		// NEW_TASK lets the chooser start as its own task.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The external storage root plus the logger's relative log path, for example the root
		// followed by "/logs/app.log". getUriForFile throws IllegalArgumentException if this file
		// is outside the provider's configured paths.
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ Logger.getInstance().getConfig().getLogPath();

		// Handed out through the app's FileProvider: a file:// Uri may not leave the app.
		sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(v.getContext(), v.getContext().getPackageName() + ".fileprovider", new File(filePath)));
		// Lets the chosen mail app read the content Uri.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// When the fragment is detached, the click does nothing.
		if (owner.getSherlockActivity() != null)
			owner.getSherlockActivity().startActivity(Intent.createChooser(sendIntent, "Log Debug Activity"));

	}
}
