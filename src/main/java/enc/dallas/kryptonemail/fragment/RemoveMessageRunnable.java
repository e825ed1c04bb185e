/*
 * Adds a group for a TransferState to the adapter and refreshes the list when run, unless its load
 * was superseded.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.files.TransferState;

class RemoveMessageRunnable extends BaseTask {

    final ReceiveEmailFragment fragment;
    final TransferState folder;

    RemoveMessageRunnable(ReceiveEmailFragment fragment, int generation, TransferState folder) {
        super(fragment, generation);
        this.fragment = fragment;
        this.folder = folder;
    }

    public void run() {
        // Dropped only when the load is cancelled and the task was built for an older generation.
        if (fragment.isLoadCancelled && fragment.loadGeneration != generation) {
            return;
        }
        fragment.emailListAdapter.addGroup(folder);
        fragment.emailListAdapter.notifyDataSetChanged();
    }

}
