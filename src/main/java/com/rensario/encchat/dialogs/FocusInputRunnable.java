/*
 * Posted on the input view, so the keyboard opens and the field takes focus once it is attached.
 */
package com.rensario.encchat.dialogs;

class FocusInputRunnable implements Runnable {
    final InputTextDialog dialog;

    FocusInputRunnable(InputTextDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        this.dialog.showKeyboard();
        this.dialog.input.requestFocus();
    }
}
