/*
 * Keeps ChangePasswordFragment's okButton in step with a text field: afterTextChanged runs after
 * every edit, and the other two callbacks do nothing.
 */
package enc.dallas.kryptonemail.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the change password dialog's OK button only while a password is typed.
 */
class PasswordTextWatcher implements TextWatcher {

    final ChangePasswordFragment fragment;

    PasswordTextWatcher(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the fragment's okButton field directly, so that field must be set before the first
        // edit arrives.
        fragment.okButton.setEnabled(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
