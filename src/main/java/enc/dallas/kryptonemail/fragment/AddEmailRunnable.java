/*
 * Appends one message to a given MessageList and refreshes the fragment's list adapter, unless its
 * load was superseded.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.adapter.MessageList;
import enc.dallas.kryptonemail.model.MessageHeader;

class AddEmailRunnable extends BaseTask {

    final ReceiveEmailFragment fragment;
    final MessageList emails;
    final MessageHeader email;

    AddEmailRunnable(ReceiveEmailFragment fragment, int generation, MessageList emails, MessageHeader email) {
        super(fragment, generation);
        this.fragment = fragment;
        this.emails = emails;
        this.email = email;
    }

    public void run() {
        // Dropped only if the load is cancelled and the generation differs; e.g. cancelled with
        // loadGeneration 3 drops a task built for 2.
        if (fragment.isLoadCancelled && fragment.loadGeneration != generation) {
            return;
        }
        emails.addMessage(email);
        fragment.emailListAdapter.notifyDataSetChanged();
    }

}
