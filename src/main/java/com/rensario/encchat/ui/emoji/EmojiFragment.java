/*
 * Page that inflates the emoji layout and attaches an EmojiSelectorHelper to its emoji view; the
 * helper sends each picked emoticon to the listener field. The listener must be set before the
 * helper fires, either by newInstance or by the parent-fragment fallback below.
 */
package com.rensario.encchat.ui.emoji;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

public class EmojiFragment extends Fragment {

    TextSelectionListener listener;

    public EmojiFragment() {
    }

    /**
     * The listener is set directly, not through arguments; a fragment recreated by the system
     * takes its parent fragment as the listener in onCreateView.
     */
    public static EmojiFragment newInstance(TextSelectionListener listener) {
        EmojiFragment f = new EmojiFragment();
        f.setListener(listener);
        return f;
    }

    public void setListener(TextSelectionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoji_view, null);
        if (listener == null && getParentFragment() instanceof TextSelectionListener) {
            listener = (TextSelectionListener) getParentFragment();
        }
        try {
            // The helper is built only for its side effects and is not stored. Any failure is
            // logged, and the inflated view is still returned.
            new EmojiSelectorHelper(this, getActivity(), view.findViewById(R.id.emojiView));
        } catch (Exception e) {
            AppLogger.logError("ConversationActivity", "emojiSelectorHelper:e:" + e);
        }
        return view;
    }
}
