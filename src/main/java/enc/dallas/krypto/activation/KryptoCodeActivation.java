/*
 * Screen where the user types a Krypto code to activate. The submit button is enabled and whitened
 * only while the trimmed input is non-empty. That is checked once in onCreate and again by
 * CodeInputWatcher on each edit. uif_ok requires a network, then submitCode shows a loading screen
 * and runs a KryptoCodeCallbackAdapter with the KRYPTOCODE action, passing it both the screen and
 * the code. The action bar carries a close item that finishes the activity.
 */
package enc.dallas.krypto.activation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

public class KryptoCodeActivation extends com.actionbarsherlock.app.SherlockFragmentActivity {
    /**
     * Fixed at 1, so onCreateOptionsMenu always adds the close item.
     */
    private final int screenMode = 1;

    Button submitButton;
    EditText editText;

    /**
     * Starts the activation with the given Krypto code.
     *
     * @param kryptoCode code entered by the user
     */
    private void submitCode(String kryptoCode) {

        // The loading screen is shown before the runner starts and is handed to it. setKryptoCode
        // is called before start2 so the code is set when the run begins.
        LoadingScreen waitingScreen = new LoadingScreen(this);
        waitingScreen.enableCancel();
        waitingScreen.setCancelable(false);
        waitingScreen.showDialog();
        ActivationRunner activationRunner = new KryptoCodeCallbackAdapter(this, this, ActivationAction.KRYPTOCODE, waitingScreen);
        activationRunner.setKryptoCode(kryptoCode);
        activationRunner.start2();
    }

    /**
     * Only onTextChanged acts; the other two callbacks are empty.
     */
    private class CodeInputWatcher implements TextWatcher {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is trimmed first, so whitespace-only input such as "   " counts as empty
            // and disables the button.
            if (s.toString().trim().equals("")) {
                //invalid input data
                submitButton.setEnabled(false);
                submitButton.setTextColor(Color.parseColor("#949494"));
            } else {
                //valid input data, enable submit button
                submitButton.setEnabled(true);
                submitButton.setTextColor(Color.WHITE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.enableSecureWindow(this);
        setContentView(R.layout.fragment_krypto_code_activation_screen);
        editText = (EditText) findViewById(R.id.edt_krypto_code);
        submitButton = (Button) findViewById(R.id.btn_submit_krypto_code);
        // The watcher only reacts to later edits, so the initial button state is set here from
        // whatever text the field starts with.
        String what = editText.getText().toString().trim();
        if (what.equals("")) {
            submitButton.setEnabled(false);
            submitButton.setTextColor(Color.parseColor("#949494"));
        } else {
            submitButton.setEnabled(true);
            submitButton.setTextColor(Color.WHITE);
        }
        editText.addTextChangedListener(new CodeInputWatcher());

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Adds a close item to the action bar.
        if (screenMode == 1) {
            // Item id 1 matches the case handled in onOptionsItemSelected. It is always shown with
            // its text.
            menu.add(0, 1, 0, R.string.ok_button_close).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                finish();
                break;
        }
        // Returns true for every item, so no item selection is passed on to the superclass.
        return true;
    }

    public void uif_ok(View v) {
        if (!Validator.isNetworkConnected((Context) this)) {
            Validator.showInfoDialog(this, R.string.no_connection_message);
            return;
        }
        try {
            // The code is read again from the view and passed on untrimmed, so leading or trailing
            // spaces reach the runner.
            EditText kryptoCode = (EditText) findViewById(R.id.edt_krypto_code);
            String code = kryptoCode.getText().toString();
            if (code != null) {
                submitCode(code);
            } else {
                Toast.makeText(KryptoCodeActivation.this, getResources().getString(R.string.insert_code), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            AppLogger.logError("KryptoCodeActivation", "uif_ok:e:" + e);
        }
    }
}
