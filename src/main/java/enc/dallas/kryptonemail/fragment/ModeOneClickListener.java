/*
 * Sets the compose object's recipientFieldIndex to 1, then opens group selection, so the index is
 * in place when selection starts.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ModeOneClickListener implements View.OnClickListener {

    final ComposeFragment compose;

    ModeOneClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(View v) {
        compose.recipientFieldIndex = 1;
        compose.openGroupSelection();
    }
}
