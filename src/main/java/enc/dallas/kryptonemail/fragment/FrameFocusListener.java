/*
 * Focus listener that SortByDialog attaches to its outer frame; gaining focus does nothing.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class FrameFocusListener implements View.OnFocusChangeListener {
    final SortByDialog sortDialog;

    FrameFocusListener(SortByDialog sortDialog) {
        this.sortDialog = sortDialog;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Dismisses the dialog whenever the frame loses focus.
        if (!focused) {
            // Dismissing this way skips ApplySortClickListener, so the choice is neither reported
            // nor saved.
            sortDialog.dismiss();
        }
    }
}
