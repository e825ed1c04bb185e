/*
 * Inserts a group for a TransferState at a given group index and refreshes the list when run,
 * unless its load was superseded.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.files.TransferState;

class UpdateMessageRunnable extends BaseTask {

    final ReceiveEmailFragment fragment;
    final TransferState folder;
    final int position;

    UpdateMessageRunnable(ReceiveEmailFragment fragment, int generation, TransferState folder, int position) {
        super(fragment, generation);
        this.fragment = fragment;
        this.folder = folder;
        this.position = position;
    }

    public void run() {
        // Skipped only when the load is cancelled and this task's generation is not the current
        // one.
        if (fragment.isLoadCancelled && fragment.loadGeneration != generation) {
            return;
        }
        fragment.emailListAdapter.insertGroup(folder, position);
        fragment.emailListAdapter.notifyDataSetChanged();
    }

}
