package com.rensario.encchat.ui.customui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Refuses the text selection action mode (copy, cut, paste) unless the edit text allows its
 * selection menu.
 */
class NoMenuActionModeCallback implements ActionMode.Callback {

    final NoMenuEditText editText;

    NoMenuActionModeCallback(NoMenuEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return editText.isSelectionMenuAllowed();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
