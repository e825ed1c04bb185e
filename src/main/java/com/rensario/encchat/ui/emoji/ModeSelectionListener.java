/*
 * Receives an integer mode; the click handlers here send 0, 1 or 2.
 */
package com.rensario.encchat.ui.emoji;

public interface ModeSelectionListener {
    public void onModeSelected(int mode);

}
