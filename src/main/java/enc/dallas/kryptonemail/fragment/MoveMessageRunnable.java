/*
 * Puts one message at the front of the adapter's group for a TransferState and refreshes the list
 * when run, unless its load was superseded.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.files.TransferState;
import enc.dallas.kryptonemail.model.MessageHeader;

class MoveMessageRunnable extends BaseTask {

    final ReceiveEmailFragment fragment;
    final MessageHeader email;
    final TransferState folder;

    MoveMessageRunnable(ReceiveEmailFragment fragment, int generation, MessageHeader email, TransferState folder) {
        super(fragment, generation);
        this.fragment = fragment;
        this.email = email;
        this.folder = folder;
    }

    public void run() {
        // Both conditions are needed to drop the task; with isLoadCancelled false it always runs.
        if (fragment.isLoadCancelled && fragment.loadGeneration != generation) {
            return;
        }
        fragment.emailListAdapter.prependToGroup(email, folder);
        fragment.emailListAdapter.notifyDataSetChanged();
    }

}
