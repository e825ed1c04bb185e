/*
 * Moves input focus to the compose object's BCC field whenever the view this listener is attached
 * to is clicked.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class FocusRequestClickListener implements View.OnClickListener {
    final ComposeFragment compose;

    FocusRequestClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(View view) {
        compose.bccField.requestFocus();
    }
}
