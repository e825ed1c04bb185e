/*
 * Inserts one message at a fixed index of a MessageList and refreshes the adapter when run, unless
 * its load was superseded.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.adapter.MessageList;
import enc.dallas.kryptonemail.model.MessageHeader;

class InsertEmailRunnable extends BaseTask {

    final ReceiveEmailFragment fragment;
    final MessageList emails;
    final int position;
    final MessageHeader email;

    InsertEmailRunnable(ReceiveEmailFragment fragment, int generation, MessageList emails, int position, MessageHeader email) {
        super(fragment, generation);
        this.fragment = fragment;
        this.emails = emails;
        this.position = position;
        this.email = email;
    }

    public void run() {
        // Skipped only when the load is cancelled and the generation differs.
        if (fragment.isLoadCancelled && fragment.loadGeneration != generation) {
            return;
        }
        // An index equal to the size is allowed and appends; with 5 messages, position 6 is
        // dropped silently.
        if (emails.size() < position) {
            return;
        }

        emails.insertMessage(position, email);
        fragment.emailListAdapter.notifyDataSetChanged();
    }

}
