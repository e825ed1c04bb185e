/*
 * Sets the compose object's recipientFieldIndex to 0, then opens group selection, so the index is
 * in place when selection starts.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ModeZeroClickListener implements View.OnClickListener {

    final ComposeFragment compose;

    ModeZeroClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(View v) {
        compose.recipientFieldIndex = 0;
        compose.openGroupSelection();
    }
}
