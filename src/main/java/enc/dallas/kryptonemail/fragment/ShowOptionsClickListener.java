/*
 * A click turns the compose object's encrypt icon state on; HideOptionsClickListener sets it back
 * to false.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ShowOptionsClickListener implements View.OnClickListener {
    final ComposeFragment compose;

    ShowOptionsClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(View v) {
        compose.setEncryptIconState(true);
    }
}
