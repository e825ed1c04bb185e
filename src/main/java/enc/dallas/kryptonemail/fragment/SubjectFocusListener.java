/*
 * On any focus change, expands the To field exactly when that field is focused, reading its own
 * state rather than the event's view or flag.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class SubjectFocusListener implements View.OnFocusChangeListener {

    final ComposeFragment compose;

    SubjectFocusListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        boolean isToFocused = compose.toField.isFocused();

        compose.setToFieldExpanded(isToFocused);
    }
}
