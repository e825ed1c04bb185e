package com.rensario.encchat.ui.screen;

class GroupSelectionRunnable implements Runnable {
    final GroupSelection selection;
    final int index;

    GroupSelectionRunnable(GroupSelection selection, int index) {
        this.selection = selection;
        this.index = index;
    }

    /**
     * Modes 0x0b, 0x0c and 0x11 use hintText as the filter field's hint; every other mode sets an
     * empty hint.
     */
    public void run() {
        String message = "";
        switch (selection.mode) {
            case 0x0b:
            case 0x0c:
            case 0x11:
                message = selection.hintText;
                break;
            default:
                break;
        }
        selection.filterEditText.setHint(message);
    }
}
