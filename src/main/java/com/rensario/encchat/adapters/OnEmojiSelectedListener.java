/*
 * Receives each emoticon string chosen on the emoji pager's selector page.
 */
package com.rensario.encchat.adapters;

public interface OnEmojiSelectedListener
{
    void onEmojiSelected(String emoticon);
}
