/*
 * Activity for the SMTP outgoing step of POP account setup. onCreate takes the email and account
 * id from the intent extras, looks up the server config by that email and prefills the form when
 * the id is above -1. Next writes the SMTP fields into that existing config and starts an outgoing
 * check through AccountSetupController, whose result goes to the listener. openAccountOptions then
 * moves on to PopAccountOptionFragment with the same email and id.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;

import enc.dallas.kryptonemail.account.AccountListener;
import enc.dallas.kryptonemail.account.AccountSetupController;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.ServerConfig;

import java.util.ArrayList;

public class PopOutgoingFragment extends BaseActivity {

    private EditText smtpServerField;
    private Spinner securityTypeSpinner;
    private EditText portField;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * Its checked state is saved with setRequireSignIn and prefilled from getAllowSelfSigned.
     */
    private CheckBox requireSignInBox;
    private String emailAddress;
    public MenuItem[] menuItems;
    private ArrayList<String> securityLabels;
    private ServerConfig account;
    private int accountId;
    private AccountListener taskListener = new PopOutgoingAccountListener(this);

    private AccountSetupController accountOperation;

    /**
     * Overwrites only the SMTP fields and the sign-in flag on the given config and returns the
     * same object; a null config would throw, which is why the Next handler checks for it first.
     */
    private ServerConfig readAccountFromForm(ServerConfig account) {

        // The saved security value is the label at the selected spinner position.
        String usertypeStr = securityLabels.get(securityTypeSpinner.getSelectedItemPosition());
        String smtpServerStr = smtpServerField.getText().toString();
        String portStr = portField.getText().toString();
        String usernameStr = usernameField.getText().toString();
        String passwordStr = passwordField.getText().toString();
        Boolean requireSignInBool = requireSignInBox.isChecked();


        account.setSmtpServer(smtpServerStr);
        account.setSmtpSecurity(usertypeStr);
        account.setSmtpPort(portStr);
        account.setRequireSignIn(requireSignInBool);
        account.setSmtpUsername(usernameStr);
        account.setSmtpPassword(passwordStr);

        return account;
    }

    /**
     * Does nothing when no config was found; otherwise fills each field from its getter, and
     * leaves the spinner and checkbox unchanged when their stored values are null.
     */
    private void populateForm() {

        if (account != null) {

            smtpServerField.setText(account.getPassword());
            portField.setText(account.getDomain());
            usernameField.setText(account.getHost());
            passwordField.setText(account.getUsername());

            if(account.getAuthMethod() != null)
            securityTypeSpinner.setSelection(securityTypeIndex(account.getAuthMethod()));

            if(account.getAllowSelfSigned() != null)
            requireSignInBox.setChecked(account.getAllowSelfSigned());
        }

    }

    /**
     * Passes the same "email" and "account_id" extras on to the next setup screen.
     */
    final void openAccountOptions() {
        Intent i = new Intent(PopOutgoingFragment.this, PopAccountOptionFragment.class);
        i.putExtra("email", emailAddress);
        i.putExtra("account_id", accountId);
        startActivity(i);
    }

    /**
     * Returns 1 for "SSL_TLS" and 2 for "STARTTLS", ignoring case, and 0 for null or any other
     * text; for example, "starttls" gives 2 and "SSL/TLS" gives 0.
     */
    public int securityTypeIndex(String securityTypeStr) {
        int i = 0;
        if (securityTypeStr != null && !securityTypeStr.equalsIgnoreCase(String.valueOf(R.string.none_caps))) {
            if (securityTypeStr.equalsIgnoreCase("SSL_TLS")) {
                i = 1;
            } else if (securityTypeStr.equalsIgnoreCase("STARTTLS")) {
                i = 2;
            }
        }
        return i;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_fragment_pop_outgoing);

        //toolbar
        ActionBar toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayOptions(8, 16);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_pop_outgoing));

        toolbar.setDisplayUseLogoEnabled(true);
        toolbar.setDisplayShowTitleEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        toolbar.setDisplayHomeAsUpEnabled(true);


        smtpServerField = (EditText) findViewById(R.id.ed_smtpserver);
        securityTypeSpinner = (Spinner) findViewById(R.id.ed_securitytype);
        portField = (EditText) findViewById(R.id.ed_port);
        usernameField = (EditText) findViewById(R.id.ed_username);
        passwordField = (EditText) findViewById(R.id.ed_password);
        requireSignInBox = (CheckBox) findViewById(R.id.cb_requiresignin);

        // Port fields accept only digits and show the numeric keyboard
        portField.setInputType(InputType.TYPE_CLASS_NUMBER);
        portField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        securityLabels = new ArrayList<String>();

        securityLabels.add(getResources().getString(R.string.none_caps));//0
        securityLabels.add(getResources().getString(R.string.SSL_TLS));//1
        securityLabels.add(getResources().getString(R.string.STARTTLS));//2
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(PopOutgoingFragment.this, android.R.layout.simple_spinner_item, securityLabels);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securityTypeSpinner.setAdapter(mAdapter);
        securityTypeSpinner.setOnItemSelectedListener(new PopOutgoingSpinnerListener(this));

        // Without extras, emailAddress stays null and accountId stays 0, so the lookup below runs
        // with a null email and populateForm still runs, because 0 is above -1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            emailAddress = extras.getString("email");
            accountId = extras.getInt("account_id");
        }

        DatabaseHelper accountStore = DatabaseHelper.getInstance(this);

        account = accountStore.getServerByAccountEmail(emailAddress);

        // Any id of 0 or more prefills the form; populateForm itself guards against a missing
        // config.
        if (accountId > -1) {
            populateForm();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        menuItems = new MenuItem[1];
        menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.menu_item_next));
        menuItems[0].setShowAsAction(6);
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Item 0 is the Next entry added in onCreateOptionsMenu.
            case 0:

                // Without a server config for this email there is nothing to add the outgoing
                // settings to.
                if (account == null) {
                    Validator.showInfoDialog(this, R.string.email_wrong_setting_info_error);
                    break;
                }
                account = readAccountFromForm(account);

                // Created once and reused on later presses.
                if (accountOperation == null) {
                    accountOperation = new AccountSetupController(this);
                }

                accountOperation.setEmail(emailAddress);
                accountOperation.setUsername(account.getHost());
                accountOperation.setAccountSettings(account);
                accountOperation.setListener(taskListener);
                // Starts the outgoing check; the result is delivered to taskListener.
                accountOperation.checkOutgoing();


                break;

            case android.R.id.home:

                finish();

                break;
        }
        return false;
    }

}
