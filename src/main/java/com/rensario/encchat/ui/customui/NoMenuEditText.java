/*
 * Text field that suppresses its text-selection action mode and spelling suggestions. Each
 * constructor calls disableMenus after the super constructor, so every way of creating the view
 * gets the same setup.
 */
package com.rensario.encchat.ui.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoMenuEditText extends EditText {

    private final Context context;

    public NoMenuEditText(Context context) {
        super(context);
        this.context = context;
        disableMenus();
    }

    public NoMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        disableMenus();
    }

    public NoMenuEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        disableMenus();
    }

    private void disableMenus() {
        // The callback is given this view. Long clicks are also turned off, because a long press
        // is the usual way into text selection.
        setCustomSelectionActionModeCallback(new NoMenuActionModeCallback(this));
        setLongClickable(false);
    }

    boolean isSelectionMenuAllowed() {
        return false;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }
}
