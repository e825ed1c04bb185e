/*
 * On any focus change, widens the CC field's right margin and shows its contact button only while
 * that field holds focus.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.RelativeLayout;

class FieldFocusListener implements View.OnFocusChangeListener {
    final ComposeFragment compose;

    FieldFocusListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) compose.ccField.getLayoutParams();

        // The check reads the CC field's own focus, not the event's view or flag. The right margin
        // is 130 pixels to make room for the button, and 20 when the button is gone.
        if (compose.ccField.isFocused()) {
            params.setMargins(115, 0, 130, 0);
            compose.ccField.setLayoutParams(params);
            compose.ccContactButton.setVisibility(View.VISIBLE);
        } else {
            params.setMargins(115, 0, 20, 0);
            compose.ccField.setLayoutParams(params);
            compose.ccContactButton.setVisibility(View.GONE);
        }
    }
}
