/*
 * Broadcast receiver for the folder screen that passes the folder name stored under
 * MailFoldersFragment.FOLDER_KEY to refreshFolder; the intent must carry extras, since getExtras
 * is dereferenced directly.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FolderRefreshReceiver extends BroadcastReceiver {
	final MailFoldersFragment fragment;
	FolderRefreshReceiver(MailFoldersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String currentFolder = intent.getExtras().getString(MailFoldersFragment.FOLDER_KEY);
		this.fragment.refreshFolder(currentFolder);
	}
}
