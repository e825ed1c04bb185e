/*
 * Runs on the Handler's thread after filtering, copying filteredItems into displayedItems under
 * LOCK and then calling the adapter's listener.
 */
package com.rensario.encchat.adapters;

class NotifyRunnable implements Runnable
{
    final FilterRunnable task;

    NotifyRunnable(FilterRunnable task)
    {
        this.task=task;
    }

    public void run()
    {
        task.adapter.replaceItems(task.adapter.displayedItems,
                task.adapter.filteredItems);
        task.adapter.listener.onDataChanged();
    }
}
