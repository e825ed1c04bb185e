/*
 * Clears or deletes one conversation off the main thread while a non-cancelable loading dialog is
 * shown. The first two params, the jid and the action, go to clearConversation. Its Boolean goes
 * to finishClear, which hides the dialog, shows a message on failure, calls the subclass's
 * onClearFinished and drops the activity reference. Group jids have their message ids marked
 * deleted first. Deleting a group leaves the room, while every other case wipes local files and
 * messages, and a cleared group's room is set up again.
 */
package com.rensario.encchat.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.chat.GroupConversation;
import com.drasarex.sdk.log.Logger;
import com.rensario.ec.encchat.util.file.FileCleaner;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.conversation.DeletedMessageStore;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class ClearConversationTask extends AsyncTask {
	public static final String ACTION_CLEAR = "clear";
	public static final String ACTION_DELETE = "delete";
	public static final String TAG = "ClearConversationAsyncTask";
	private Activity activity;
	LoadingScreen progressDialog;

	public ClearConversationTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Show the dialog box with a progress bar.
	 */
	private void showProgress() {
		// The dialog is built once and reused if progress is shown again.
		if (progressDialog == null) {
			progressDialog = new LoadingScreen(activity, R.string.remove_chat_item);
			progressDialog.setCancelable(false);
			progressDialog.disableCancelOnTouchOutside();
		}
		progressDialog.showDialog();
	}

	/**
	 * Re-initializes the group room from the stored group details.
	 * 
	 * @param conversationId
	 */
	private void recordClearance(String conversationId) {
		GroupConversation conversation = (GroupConversation) ConversationListManager.getInstance().findConversationById(conversationId);
		Date date = null;
		try {
			// Parses the conversation's thumbnail text as a timestamp. On a ParseException, date
			// stays null and is still passed to initCreateRoom.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversation.getThumbnail());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		MucHelper.initCreateRoom(activity, conversation.getGroupJid(),
				conversation.getDescription(), date, conversation.getTitle());
	}

	/**
	 * Hide the dialog box.
	 */
	private void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismissDialog();
	}

	/**
	 * Asynchronous clear/leave conversation.
	 */
	protected Boolean clearConversation(String... params) {
		// Expects at least two strings; a shorter array throws ArrayIndexOutOfBoundsException.
		final String jid = params[0];
		final String method = params[1];
		final boolean isMuc = MucHelper.isMucJid(jid);
		Boolean result;
		if (isMuc) {
			HashMap<String, String> messageIds = ContactDatabase.getInstance(activity).getMessageIds(jid);
			DeletedMessageStore.getInstance(activity).markAllDeleted(messageIds);
		}
		// Only a delete on a group goes through leaveRoom. A clear on any jid, or a delete on a
		// one-to-one jid, takes the local cleanup branch.
		if (method.equals(ACTION_DELETE) && isMuc) {
			result = MucHelper.leaveRoom(activity, jid);
		} else {
			new FileCleaner(activity, jid).deleteAllConversationFiles();
			final List<String> imgNames = DbFacade.getFileIdsBySender(activity, jid);
			// A null or empty id list skips the per-file deletion.
			if (imgNames != null && imgNames.size() > 0) {
				for (int i = 0; i < imgNames.size(); i++) {
					DbFacade.deleteFilesById(activity, imgNames.get(i));
				}
			}
			result = DbFacade.deleteMessagesBySender(activity, jid);
			if (isMuc)
				recordClearance(jid);
		}
		return result;
	}

	/**
	 * Executed after asynchronous clear/leave conversation.
	 */
	protected void finishClear(final Boolean result) {
		hideProgress();
		if (!result)
			Validator.showInfoDialog(activity, R.string.has_connection_message);
		if (result) {
			Logger.getInstance().logError(TAG, "MUC_LEAVE", "Deleted and left group", "MASKINGID",
					AppSettings.getActivationKey());
		}
		onClearFinished(result, activity);
		// The own last-seen time is refreshed after both success and failure.
		AppPreferences.initInstance(activity).setOwnLastSeen(System.currentTimeMillis());
		super.onPostExecute(result);
		// Releasing the activity stops the finished task from holding it, so nothing may use
		// activity after this point.
		activity = null;
	}

	public abstract void onClearFinished(boolean result, Activity activity);

	@Override
	protected Object doInBackground(Object[] params) {
		return clearConversation((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishClear((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		showProgress();
		super.onPreExecute();
	}
}
