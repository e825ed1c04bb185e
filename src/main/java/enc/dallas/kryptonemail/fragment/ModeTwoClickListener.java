/*
 * Sets the compose object's recipientFieldIndex to 2, then opens group selection, so the index is
 * in place when selection starts.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ModeTwoClickListener implements View.OnClickListener {
    final ComposeFragment compose;

    ModeTwoClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(View v) {
        compose.recipientFieldIndex = 2;
        compose.openGroupSelection();
    }
}
