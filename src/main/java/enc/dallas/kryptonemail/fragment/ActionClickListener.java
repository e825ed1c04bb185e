package enc.dallas.kryptonemail.fragment;

import android.view.View;

import com.devspark.appmsg.AppMsg;

/**
 * Closes an AppMsg on a click on it; the outer fragment is held but not read here.
 */
class ActionClickListener implements View.OnClickListener {

    private final AppMsg action;
    final ReceiveEmailFragment outer;

    ActionClickListener(ReceiveEmailFragment outer, AppMsg action) {
        this.outer = outer;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.cancel();
    }
}
