package enc.dallas.kryptonemail.fragment;

import android.view.View;

import com.devspark.appmsg.AppMsg;

/**
 * Closes the supplied AppMsg on a click; the compose reference is not read here.
 */
class SendClickListener implements View.OnClickListener {

    final ComposeFragment compose;
    private final AppMsg action;

    SendClickListener(ComposeFragment compose, AppMsg action) {
        this.compose = compose;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.cancel();
    }
}
