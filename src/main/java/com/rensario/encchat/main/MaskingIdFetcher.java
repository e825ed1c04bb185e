/*
 * A background thread that loads the user's friend list from the server into local storage. The
 * URL is built from the user's JID, the server's JSON RESULT array is read, each contact the local
 * database lacks is inserted, and each friend record is added or updated. After that it always
 * starts a backup of all contacts and closes the owner's recovery dialog, even when the server
 * answered with an error. Nothing at all runs when the fragment has no activity at the start.
 */
package com.rensario.encchat.main;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.FriendStore;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.model.BackupRestoreTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaskingIdFetcher extends Thread
{
	final SettingsFragment owner;

	public MaskingIdFetcher(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	// Loads the friend list from the server and stores contacts that are not known locally yet.
	@Override
	public void run()
	{
		// The activity is read once and used as the Context for every database and friend-store
		// call, so later detaching does not swap it out.
		com.actionbarsherlock.app.SherlockFragmentActivity currentActivity = this.owner.getSherlockActivity();
		if (currentActivity != null)
		{

			// Example: a template ending in "/friends/[JID]" becomes "/friends/alice@host" for the
			// JID alice@host.
			String url = AppConfig.GET_FRIENDS_INFO_URL.replace("[JID]",
					this.owner.userPrefs.getJid());

			CustomHttpClient chc = new CustomHttpClient();
			String resultPage = chc.postSimple(url, "[TOKEN]", currentActivity);

			AppLogger.logInfo("AddMaskingIdDialog", "getContactMaskingId:resultPage:"
					+ resultPage);
			JsonResultHandler jHandler = new JsonResultHandler(resultPage);

			// On an error reply the loop is skipped, but the backup and dialog dismissal below
			// still run.
			if (!jHandler.hasError())
			{
				AppLogger.logError("API FRIEND", resultPage);

				try
				{
					JSONArray array = jHandler.getJsonArray("RESULT");

					// getString throws when a field is missing; that entry is logged and skipped,
					// and the loop goes on with the later entries.
					for (int i = 0; i < array.length(); i++)
					{
						try
						{
						JSONObject entry = array.getJSONObject(i);

						String jid = entry.getString("JID");
						String maskingId = entry.getString("MASKING_ID");

						String msisdn = entry.getString("MSISDN");

						String email = entry.getString("EMAIL_ACCOUNT");

						String displayName = entry.getString("DISPLAY_NAME");

						// The alias comes from the same DISPLAY_NAME field, so every inserted
						// contact gets an alias equal to its display name.
						String aliasName = entry.getString("DISPLAY_NAME");

						// Only JIDs missing from the database are inserted and sent to
						// handleVCardData, so running this again does not duplicate known
						// contacts.
						if (ContactDatabase.getInstance(currentActivity).getContactByJidNormalized(jid)
								.isEmpty())
						{
							ContactDatabase.getInstance(currentActivity).insertContactWithNotifications(jid,
									maskingId, msisdn, email, displayName,
									aliasName, "1", "1");

							UnifiedMessageReceiver.handleVCardData(
									currentActivity, jid);
						}

						// A JID that is not yet a friend is added fresh when no request was sent
						// or received. If a request exists in either direction, the existing
						// record is updated instead.
						if (!FriendStore.isFriend(currentActivity, jid))
						{
							if (!FriendStore.isRequestSent(currentActivity, jid) && !FriendStore.isRequestReceived(currentActivity, jid))
							{
								FriendStore.addFriend(currentActivity, "", jid);
							}
							else
							{
								FriendStore.updateFriend(currentActivity, "", jid);

							}
						}
						}
						catch (Exception e)
						{
							AppLogger.logError("API FRIEND", "entry " + i + ": " + e);
						}
					}

				}
				catch (Exception e)
				{
					// Catches a missing or malformed RESULT array. Entries handled before the
					// failure stay stored.
					AppLogger.logError("API FRIEND", "friends: " + e);
				}
			}

			BackupRestoreTask backupTask = new BackupRestoreTask(currentActivity);
			backupTask.startBackupAllContacts();

			try
			{
				// Checked again because the fragment may have detached during the network call.
				// Any exception from the dismissal is ignored.
				if (this.owner.getSherlockActivity() != null)
				{
					this.owner.recoveryHelper.dismissDialog();
				}
			}

			catch (Exception e)
			{

			}
		}
	}
};
