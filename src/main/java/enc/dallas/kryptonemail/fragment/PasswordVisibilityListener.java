/*
 * Toggles EmailSetupFragment's password view between masked and plain text, and does nothing while
 * that view is null.
 */
package enc.dallas.kryptonemail.fragment;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final EmailSetupFragment fragment;

    PasswordVisibilityListener(EmailSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (fragment.passwordView == null) {
            return;
        }

        // The selection is saved before the transformation method changes and restored afterward,
        // so the cursor stays where the user left it.
        int start = fragment.passwordView.getSelectionStart();
        int end = fragment.passwordView.getSelectionEnd();
        if (!isChecked) {
            // switch to password mode
            fragment.passwordView.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
        } else {
            // show password
            fragment.passwordView.setTransformationMethod(null);
        }
        fragment.passwordView.setSelection(start, end);

    }
}
