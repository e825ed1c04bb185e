/*
 * Reacts to two broadcast shapes, told apart by the "EmailIDSent" extra. When that extra is
 * present, the message is read from the fragment's database and then removed from an Outbox list
 * or added to a Sent list. When it is absent, the "message" count and "listId" ids announce new
 * messages, which are added when their getReplyTo value matches the Inbox or Junk folder being
 * shown.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.notification.EmailNoticeStore;

import java.util.ArrayList;

import enc.dallas.kryptonemail.model.MessageHeader;

class EmailSentReceiver extends BroadcastReceiver {

    final ReceiveEmailFragment fragment;

    EmailSentReceiver(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String ID = intent.getExtras().getString("EmailIDSent");
        if (ID != null) {
            // A non-numeric ID makes parseInt throw NumberFormatException.
            int mID = Integer.parseInt(ID);
            MessageHeader email = fragment.emailDatabase.getMessage(mID);

            // Outbox: removes the sent message, then picks the empty or list state from the group
            // count.
            if (fragment.folderName.equals("Outbox")) {
                fragment.emailListAdapter.removeMessage(email);
                fragment.emailListAdapter.notifyDataSetChanged();
                if (fragment.emailListAdapter.getGroupCount() < 1) {
                    fragment.postShowEmptyState();
                } else {
                    fragment.updateListOnUi();
                }
            }
            // Exclusive with the Outbox branch, since the folder name can match at most one of
            // them.
            if (fragment.folderName.equals("Sent"))
                fragment.addEmailToFolder(email);
        } else {

            // check for new emails
            int emailCount = intent.getIntExtra("message", 0);
            // A missing or zero count skips the whole branch, including clearing the notice store.
            if (emailCount > 0) {
                AppLogger.logInfo("receiver", "Got message: " + emailCount);

                ArrayList<String> list = intent.getStringArrayListExtra("listId");

                for (String item : list) {
                    MessageHeader email = fragment.emailDatabase.getMessage(Integer.valueOf(item));
                    if (email != null) {
                        // Matching is case-sensitive on both the shown folder and the message's
                        // getReplyTo value; ids not found and messages of other folders are
                        // skipped.
                        if ((fragment.folderName.equals("Inbox") && (email.getReplyTo().equals("Inbox")))) {
                            AppLogger.logInfo("BROADCAST NEW EMAIL", "TRUE");
                            fragment.addEmailToFolder(email);
                        } else if ((fragment.folderName.equals("Junk") && (email.getReplyTo().equals("Junk")))) {
                            fragment.addEmailToFolder(email);
                        }
                    }
                }
                // Cleared only after every listed id has been processed.
                EmailNoticeStore store = new EmailNoticeStore(context);
                store.clearPrefs();
            }
        }
    }

}
