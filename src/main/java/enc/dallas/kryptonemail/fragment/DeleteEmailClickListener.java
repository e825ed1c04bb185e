/*
 * Records the list's layout in fields of the fragment, then opens EmailDeleteDialog for the
 * selected message ids with a DeleteEmailCallback attached.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

import java.util.ArrayList;

//Function to remove selected emails from the list
class DeleteEmailClickListener implements View.OnClickListener {

    final ReceiveEmailFragment fragment;

    DeleteEmailClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int listCount = fragment.emailListAdapter.getGroupCount();
        // A fresh array sized to the current group count, so index i matches group i of this list.
        fragment.expandedGroupState = new boolean[listCount];

        for (int i = 0; i < listCount; i++) {
            fragment.expandedGroupState[i] = fragment.expandableList.isGroupExpanded(i);
        }

        // Static, so the position is shared by all fragment instances.
        ReceiveEmailFragment.SCROLL_POSITION = fragment.expandableList.getFirstVisiblePosition();

        View startView = fragment.expandableList.getChildAt(0);
        // Pixel top of the first visible child; 0 when the list has no child views.
        fragment.savedListOffset = (startView == null) ? 0 : startView.getTop();

        fragment.lastFolderName = fragment.folderName;

        //Check selected emails by every group child
        ArrayList<String> selectedEmails = fragment.emailListAdapter.getSelectedIds();

        EmailDeleteDialog deleteDialog = new EmailDeleteDialog(fragment.activity, fragment.emailAddress, selectedEmails);
        deleteDialog.setCallback(new DeleteEmailCallback(this));
        deleteDialog.show();
    }

}
