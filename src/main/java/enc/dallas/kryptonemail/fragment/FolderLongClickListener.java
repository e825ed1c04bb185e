/*
 * Long-press handler for the folder list that opens a FolderOptionDialog for the pressed folder,
 * with delete allowed only for names outside the built-in set.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class FolderLongClickListener implements AdapterView.OnItemLongClickListener {
	final MailFoldersFragment fragment;
	FolderLongClickListener(MailFoldersFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String folderName = fragment.folders.get(position).getPath();

		// built-in folders cannot be deleted
		Boolean folderDeletable = folderName.equalsIgnoreCase("Drafts") || folderName.equalsIgnoreCase("Inbox") || folderName.equalsIgnoreCase("Junk")
				|| folderName.equalsIgnoreCase("Outbox") || folderName.equalsIgnoreCase("Recycle Bin") || folderName.equalsIgnoreCase("Saved Emails")
				|| folderName.equalsIgnoreCase("Sent") || folderName.equalsIgnoreCase("Server") ? false : true;

		// The fragment is passed twice: once as the dialog's Activity and once as the list that is
		// reloaded after a delete. Returning true consumes the long press.
		new FolderOptionDialog(fragment, folderName, folderDeletable, fragment).show();
		return true;
	}
}
