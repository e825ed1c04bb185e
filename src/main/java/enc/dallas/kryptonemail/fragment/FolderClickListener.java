/*
 * Handles a tap in the folder list: it marks the chosen folder, saves its path as the folder
 * state, refreshes the list and closes the screen.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class FolderClickListener implements AdapterView.OnItemClickListener {
	final MailFoldersFragment fragment;
	FolderClickListener(MailFoldersFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// Every flag is cleared first so that only the tapped folder is left with setHidden(true).
		for (int i = 0; i < fragment.folders.size(); i++) {
			fragment.folders.get(i).setHidden(false);
		}

		fragment.folders.get(pos).setHidden(true);
		fragment.appPreferences.setFolderState(fragment.folders.get(pos).getPath());
		fragment.folderAdapter.notifyDataSetChanged();
		fragment.finish();
	}
}
