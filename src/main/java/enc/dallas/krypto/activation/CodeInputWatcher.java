/*
 * Keeps the activation screen's submit button in step with its code field. On every text change it
 * reads the field, trims it, and disables the button with grey text when nothing but whitespace
 * remains; otherwise it enables the button with white text.
 */
package enc.dallas.krypto.activation;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class CodeInputWatcher implements TextWatcher {
    final KryptoCodeActivation activation;

    CodeInputWatcher(KryptoCodeActivation kryptoCodeActivation) {
        this.activation = kryptoCodeActivation;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Reads editText directly rather than the charSequence argument; because of trim, an input
        // of "   " counts as empty.
        if (this.activation.editText.getText().toString().trim().equals("")) {
            this.activation.submitButton.setEnabled(false);
            this.activation.submitButton.setTextColor(Color.parseColor("#949494"));
            return;
        }
        this.activation.submitButton.setEnabled(true);
        // -1 is 0xFFFFFFFF, which is opaque white as an ARGB colour int.
        this.activation.submitButton.setTextColor(-1);
    }
}
