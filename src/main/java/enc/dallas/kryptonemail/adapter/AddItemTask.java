/*
 * Adds one transfer item to the visible list of the filter task's adapter and refreshes the
 * adapter. As a Runnable, it runs on whichever thread it is posted to.
 */
package enc.dallas.kryptonemail.adapter;

import enc.dallas.kryptonemail.files.TransferState;

class AddItemTask implements Runnable {
        final FilterTask filterTask;
        final TransferState item;

        AddItemTask(FilterTask filterTask, TransferState item) {
            this.filterTask = filterTask;
            this.item = item;
        }

        @Override
        public void run() {
            this.filterTask.adapter.visibleGroups.add(this.item);
            this.filterTask.adapter.notifyDataSetChanged();
        }
 }
