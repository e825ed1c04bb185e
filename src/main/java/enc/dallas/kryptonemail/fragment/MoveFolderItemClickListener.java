/*
 * Moves every message selected in MoveMessageFragment to the tapped folder, then closes the
 * fragment.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

import enc.dallas.kryptonemail.model.MailboxFolder;
import enc.dallas.kryptonemail.model.MessageHeader;

class MoveFolderItemClickListener implements AdapterView.OnItemClickListener 
{
  final MoveMessageFragment fragment;

  MoveFolderItemClickListener(MoveMessageFragment fragment)
  {
     this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (this.fragment.emailList != null) {
      // Each id must be a decimal string, since Integer.valueOf throws on anything else. The
      // message's replyTo is set to the target folder path and saved, and the id is queued in
      // PENDING_DELETE_IDS when that list exists.
      for (String messageIdString : this.fragment.emailList) {
         this.fragment.selectedIndex = Integer.valueOf(messageIdString).intValue();
         MessageHeader message = this.fragment.store.getMessage(fragment.selectedIndex);
         MailboxFolder mailboxFolder = this.fragment.folders.get(position);
         message.setReplyTo(mailboxFolder.getPath());
         this.fragment.store.updateMessageFolder(this.fragment.selectedIndex, message);
         if (ReceiveEmailFragment.PENDING_DELETE_IDS != null)
        	 ReceiveEmailFragment.PENDING_DELETE_IDS.add(messageIdString);
      }
    }
    // Runs even when emailList is null, so the screen closes without moving anything.
    fragment.finish();
  }
}
