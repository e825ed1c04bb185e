/*
 * Handles a click on a group header checkbox by selecting or clearing every message in that group
 * at once. It flips the group's completed flag and walks the group's children through the adapter,
 * adding missing message numbers to the shared selected-id list or removing present ones, so no
 * number is stored twice. It also refreshes the fragment's selection toolbar, then sets each
 * message's selected flag to match and sets progress to the child count or zero before redrawing.
 */
package enc.dallas.kryptonemail.adapter;

import android.view.View;

import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.files.TransferState;

import java.util.ArrayList;

class GroupCheckListener implements View.OnClickListener {
  final TransferState group;
  final int position;
  final MailListAdapter adapter;

  GroupCheckListener(MailListAdapter adapter, TransferState group, int position) {
    this.adapter = adapter;
    this.group = group;
    this.position = position;
  }

  public void onClick(View v) {
    if (group.isCompleted()) {
      group.setCompleted(false);
      // Children are read by position from the adapter's visible groups, the same list the group
      // argument came from in getGroupView.
      for (int i = 0; i < adapter.getChildrenCount(position); i++) {

        MessageHeader message = ((MessageHeader) adapter.getChild(position, i));
        // remove selected id
        ArrayList<String> selectedList = adapter.getSelectedIds();
        if (selectedList.contains(String.valueOf(message.getMessageNumber()))) {
          selectedList.remove(String.valueOf(message.getMessageNumber()));
          adapter.setSelectedIds(selectedList);
        }
        if ((adapter.fragment != null) && (selectedList.size() == 0))
          adapter.fragment.updateToolbarForFolder();
        else if ((adapter.fragment != null) && (selectedList.size() > 0)) {
          adapter.fragment.showSelectionActions(selectedList);
        }

      }
    } else {
      group.setCompleted(true);
      for (int i = 0; i < adapter.getChildrenCount(position); i++) {
        MessageHeader message = ((MessageHeader) adapter.getChild(position, i));
        ArrayList<String> selectedList = adapter.getSelectedIds();
        if (!selectedList.contains(String.valueOf(message.getMessageNumber()))) {
          selectedList.add(String.valueOf(message.getMessageNumber()));
          adapter.setSelectedIds(selectedList);
        }
        if ((adapter.fragment != null) && (selectedList.size() > 0)) {
          adapter.fragment.showSelectionActions(selectedList);
        }
      }
    }
    if (group.isCompleted()) {
      // For a group of 4 messages, checking leaves progress at 4, which CheckListener treats as
      // complete; unchecking leaves it at 0.
      for (int i = 0; i < group.getAttachment().size(); i++) {
        ((MessageHeader) group.getAttachment().get(i)).setSelected(true);
        group.setProgress(group.getAttachment().size());
      }
      adapter.notifyDataSetChanged();
    } else {
      for (int i = 0; i < group.getAttachment().size(); i++) {
        ((MessageHeader) group.getAttachment().get(i)).setSelected(false);
        group.setProgress(0);
      }
      adapter.notifyDataSetChanged();
    }
  }
}
