package enc.dallas.kryptonemail.fragment;

import android.view.View;

import com.rensario.encchat.snackbar.ClickHandler;

/**
 * Passes the click to the supplied ClickHandler; the compose reference is not read here.
 */
class SendClickListener implements View.OnClickListener {

    final ComposeFragment compose;
    private final ClickHandler action;

    SendClickListener(ComposeFragment compose, ClickHandler action) {
        this.compose = compose;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.handleClick();
    }
}
