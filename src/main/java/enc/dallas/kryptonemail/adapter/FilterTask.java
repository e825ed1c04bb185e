/*
 * Runs one search pass off the UI thread. It snapshots the adapter's full group list, keeps the
 * messages in each group that matchesMessage accepts, and posts each non-empty result through the
 * handler as a new TransferState carrying the original title. Its position is the filter
 * generation it was started for; once the adapter's filterId moves past it, both loops stop, so a
 * superseded search posts nothing more.
 */
package enc.dallas.kryptonemail.adapter;

import android.os.Handler;

import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.files.TransferState;

import java.util.ArrayList;

class FilterTask implements Runnable {
  final String query;
  final Handler handler;
  final int position;
  final MailListAdapter adapter;

  FilterTask(MailListAdapter adapter, int position, String query, Handler handler) {
    this.query = query;
    this.handler = handler;
    this.position = position;
    this.adapter = adapter;
  }

  private MessageList filterGroup(TransferState group) {
    final MessageList groupAttachment = group.getAttachment();
    final MessageList attachments = new MessageList();
    // The loops walk copies, so groups or messages added or removed on the UI thread during the
    // search do not disturb the iteration.
    attachments.addAll(groupAttachment);
    final MessageList filteredAttachments = new MessageList();
    for (Object item : attachments) {
      MessageHeader message = (MessageHeader) item;
      // a newer filter request makes this one obsolete
      if (position != adapter.filterId)
        break;
      if (adapter.matchesMessage(message, query)) {
        filteredAttachments.addMessage(message);
      }
    }
    return filteredAttachments;
  }

  private void postGroupIfNonEmpty(MessageList filteredAttachments, TransferState group) {
    if (filteredAttachments.size() > 0) {
      TransferState filtered = new TransferState();
      filtered.setTitle(group.getTitle());
      filtered.setAttachment(filteredAttachments);
      handler.post(new AddItemTask(this, filtered));
    }
  }

  public void run() {
    try {
      ArrayList<TransferState> copy = new ArrayList<TransferState>();
      copy.addAll(adapter.allGroups);
      for (TransferState group : copy) {
        MessageList filteredAttachments = filterGroup(group);
        // Checked again after each group, so a search superseded partway through a group does not
        // post that group's partial result.
        if (position != adapter.filterId)
          break;
        postGroupIfNonEmpty(filteredAttachments, group);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
