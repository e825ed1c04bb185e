/*
 * On any focus change, widens the BCC field's right margin and shows its contact button only while
 * that field holds focus.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.RelativeLayout;

class BodyFocusListener implements View.OnFocusChangeListener {
    final ComposeFragment compose;

    BodyFocusListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) compose.bccField.getLayoutParams();

        // The check reads the BCC field's own focus, not the event's view or flag. The right
        // margin is 130 pixels to make room for the button, and 20 when the button is gone.
        if (compose.bccField.isFocused()) {
            params.setMargins(115, 0, 130, 0);
            compose.bccField.setLayoutParams(params);
            compose.bccContactButton.setVisibility(View.VISIBLE);
        } else {
            params.setMargins(115, 0, 20, 0);
            compose.bccField.setLayoutParams(params);
            compose.bccContactButton.setVisibility(View.GONE);
        }
    }
}
