/*
 * Receives chosen text; EmojiDialogFragment treats a null value as a request to close.
 */
package com.rensario.encchat.ui.emoji;

public interface TextSelectionListener {
    public void onTextSelected(String text);
}
