package enc.dallas.kryptonemail.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * Checked shows the password in plain text and unchecked masks it. Only the transformation
 * changes, so the entered text is kept.
 */
class SetupPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
	final EmailAccountFormFragment fragment;

	SetupPasswordToggleListener(EmailAccountFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			// checkbox status is changed from checked to unchecked.
			fragment.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			// checkbox status is changed from uncheck to checked.
			fragment.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
	}
}
