package enc.dallas.kryptonemail.fragment;

import android.view.View;

class FrameFocusListener implements View.OnFocusChangeListener {
    final SortByDialog sortDialog;

    FrameFocusListener(SortByDialog sortDialog) {
        this.sortDialog = sortDialog;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Ignores the focused flag and dismisses whenever the frame reports it is not focusable.
        if (!sortDialog.frame.isFocusable()) {
            sortDialog.dismiss();
        }
    }
}
