/*
 * Shows a short toast with the recent-tab error string; changeTab posts it through runOnUiThread
 * so it runs on the UI thread.
 */
package com.rensario.encchat.emoji;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class RecentErrorToast implements Runnable
{
    final EmojiSelector owner;
    RecentErrorToast(EmojiSelector selector){owner = selector;}

    public void run()
    {
        Toast.makeText(owner.activity, R.string.emojiSelectRecentError, Toast.LENGTH_SHORT).show();
    }

}
