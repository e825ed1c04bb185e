package com.rensario.encchat.contact2;

/**
 * Toggles the selection of the row at the stored index, fixed at construction, and refreshes the
 * selection UI.
 */
class SelectItemRunnable implements Runnable
{
    final int index;
    final AddContactFragment owner;

    SelectItemRunnable(AddContactFragment fragment, int position)
    {
        owner = fragment;
        index = position;
    }

    public void run()
    {
        owner.contactAdapter.toggleSelection(index);
        owner.refreshSelectionUi();
    }
}
