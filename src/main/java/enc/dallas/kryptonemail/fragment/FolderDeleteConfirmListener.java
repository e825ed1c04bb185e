/*
 * Positive button of the delete-folder confirmation: it deletes the folder named in the option
 * dialog from the database, writes the saved folder state back and reloads the folder list.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

import enc.dallas.kryptonemail.account.AccountPrefs;

class FolderDeleteConfirmListener implements DialogInterface.OnClickListener {
	final FolderOptionDialog dialog;
	FolderDeleteConfirmListener(FolderOptionDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.folderStore.deleteFolder(this.dialog.currentName);
		AccountPrefs appPreferences = AccountPrefs.getInstance(this.dialog.activity);
		appPreferences.setFolderState(appPreferences.getFolderState());
		this.dialog.foldersFragment.loadFolders();
	}

}
