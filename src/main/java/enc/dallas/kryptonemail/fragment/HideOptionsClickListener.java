/*
 * A click turns the compose object's encrypt icon state off; ShowOptionsClickListener sets it back
 * to true.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class HideOptionsClickListener implements View.OnClickListener {
    final ComposeFragment compose;

    HideOptionsClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(View v) {
        compose.setEncryptIconState(false);
    }
}
