/*
 * Handles a click on one message row's checkbox by flipping the message's selected flag, adding or
 * removing its message number in the adapter's selected-id list, and updating the owning
 * fragment's toolbar. It then keeps the group's progress count and completed flag in step, so the
 * group header checkbox follows its children.
 */
package enc.dallas.kryptonemail.adapter;

import android.view.View;

import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.files.TransferState;

import java.util.ArrayList;

class CheckListener implements View.OnClickListener {
  final TransferState group;
  final MailListAdapter adapter;
  final MessageHeader message;

  CheckListener(MailListAdapter adapter, MessageHeader  message, TransferState group) {
    this.adapter = adapter;
    this.message = message;
    this.group = group;
  }

  public void onClick(View v) {
    if (message.getSelected()) {
      message.setSelected(false);
      // remove selected id
      ArrayList<String> selectedList = adapter.getSelectedIds();
      // getSelectedIds returns the adapter's own list, so this removal edits it in place; once the
      // list is empty, the folder toolbar is restored.
      selectedList.remove(String.valueOf(message.getMessageNumber()));
      adapter.setSelectedIds(selectedList);
      if ((adapter.fragment != null) && (selectedList.size() == 0))
        adapter.fragment.updateToolbarForFolder();
      else if ((adapter.fragment != null) && (selectedList.size() > 0)) {
        adapter.fragment.showSelectionActions(selectedList);
      }

    } else {
      message.setSelected(true);
      // add selected id
      ArrayList<String> selectedList = adapter.getSelectedIds();
      selectedList.add(String.valueOf(message.getMessageNumber()));
      adapter.setSelectedIds(selectedList);
      v.setVisibility(View.INVISIBLE);
      if ((adapter.fragment != null) && (selectedList.size() > 0)) {
        adapter.fragment.showSelectionActions(selectedList);
      }
    }
    // Progress counts selected children. In a group of 3 messages with 2 selected, selecting the
    // third gives a progress of 3, which is not below 3, so the group is marked completed.
    if (message.getSelected())
      group.setProgress(group.getProgress() + 1);
    else
      group.setProgress(group.getProgress() - 1);

    if (group.getProgress() < group.getAttachment().size())
      group.setCompleted(false);
    else
      group.setCompleted(true);
    adapter.notifyDataSetChanged();
  }
}
