package enc.dallas.kryptonemail.fragment;

import android.view.View;

import com.rensario.encchat.snackbar.ClickHandler;

/**
 * Adapts a ClickHandler to a view click; the outer fragment is held but not read here.
 */
class ActionClickListener implements View.OnClickListener {

    private final ClickHandler action;
    final ReceiveEmailFragment outer;

    ActionClickListener(ReceiveEmailFragment outer, ClickHandler action) {
        this.outer = outer;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.handleClick();
    }
}
