/*
 * Switches EmailDeleteFragment's password field between masked and readable text as its checkbox
 * changes.
 */
package enc.dallas.kryptonemail.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class DeletePasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EmailDeleteFragment fragment;

    DeletePasswordToggleListener(EmailDeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // PasswordTransformationMethod hides each character, while HideReturnsTransformationMethod
        // leaves the characters visible, so checking the box shows the password and unchecking
        // hides it again.
        if (!isChecked) {
            // checkbox status is changed from checked to unchecked.
            fragment.passwordView
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // checkbox status is changed from uncheck to checked.
            fragment.passwordView
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

    }
}
