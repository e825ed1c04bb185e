/*
 * EmojiSelector subclass bound to a page's root view. It forwards each chosen emoticon string to
 * the pager adapter's OnEmojiSelectedListener, which must be non-null.
 */
package com.rensario.encchat.adapters;

import android.app.Activity;
import android.view.View;

import com.rensario.encchat.emoji.EmojiSelector;

class EmojiSelectorHelper extends EmojiSelector
{
    final EmojiPagerAdapter pagerAdapter;

    EmojiSelectorHelper(EmojiPagerAdapter pagerAdapter, Activity context,
                        View rootView)
    {
        super(context,
                rootView);
        this.pagerAdapter=pagerAdapter;
    }

    @Override
    public void onEmoticonChosen(String emoticon)
    {
        pagerAdapter.listener.onEmojiSelected(emoticon);
    }
}
