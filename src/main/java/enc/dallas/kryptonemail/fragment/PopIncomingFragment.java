/*
 * Activity for entering or editing POP3 incoming server settings. onCreate binds the form and
 * fills both spinners; when the store reports a last account id above -1, it also loads that
 * account and its server config and prefills the form. Pressing Next copies the form into a
 * ServerConfig and passes it, with the email and the POP3 protocol, to a reused
 * AccountSetupController that starts an incoming check; the result goes to the listener.
 * startOutgoingSetup then makes the last stored account current and opens PopOutgoingFragment with
 * its email and id.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.AccountListener;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AccountSetupController;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountType;
import enc.dallas.kryptonemail.model.ConnectionSecurity;
import enc.dallas.kryptonemail.model.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopIncomingFragment extends BaseActivity {

    private final String logTag = PopIncomingFragment.class.getSimpleName();

    private EditText emailField;
    private EditText usernameField;
    private EditText passwordField;
    private EditText popServerField;
    private Spinner securityTypeSpinner;
    private EditText portField;
    private Spinner deleteFromServerSpinner;
    public MenuItem[] menuItems;
    protected DatabaseHelper accountStore;
    /**
     * Starts as an empty AccountConfig and is replaced from the store in onCreate only when a last
     * account id exists.
     */
    private AccountConfig settings = new AccountConfig();
    /**
     * The three labels are read once, when the class loads, and are what securityTypeIndex matches
     * against, ignoring case.
     */
    private static String noneLabel = KryptoApplication.getInstance().getResources().getString(R.string.none_caps);
    private static String sslTlsLabel = KryptoApplication.getInstance().getResources().getString(R.string.SSL_TLS);
    private static String starttlsLabel = KryptoApplication.getInstance().getResources().getString(R.string.STARTTLS);
    private String emailAddress;
    private String popServer;
    private String port;
    private String username;
    private String password;
    private String securityType;
    protected int accountId;
    protected ServerConfig account;
    private AccountSetupController accountOperation;
    /**
     * Receives the outcome of the incoming check started in onOptionsItemSelected.
     */
    private AccountListener taskListener = new PopIncomingAccountListener(this);
    /**
     * Holds the none_caps, SSL_TLS and STARTTLS strings at positions 0, 1 and 2, so a spinner
     * position maps straight to a label.
     */
    private ArrayList<String> securityLabels;

    /**
     * Maps true to 1 and false to 0; a null Boolean throws when unboxed.
     */
    private int booleanToInt(Boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Copies the form into a ServerConfig: when none is given, a new one is built from the field
     * values; otherwise the given one is updated in place and returned. The email text is kept in
     * emailAddress for the later steps.
     */
    private ServerConfig readAccountFromForm(ServerConfig account) {

        emailAddress = emailField.getText().toString();

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        String popServer = popServerField.getText().toString();
        // The stored security value is the label at the spinner's selected position, not an enum
        // name.
        String securityType = String.valueOf(securityLabels.get(securityTypeSpinner.getSelectedItemPosition()));
        String port = portField.getText().toString();

        // A label other than NONE's name gives pop3s, but port "110" always forces pop3; so a
        // secured label with port 995 yields pop3s, while any label with port 110 yields pop3.
        String popProt = "pop3";

        if (!securityType.equals(ConnectionSecurity.NONE.name()))
            popProt = "pop3s";

        if (port.equals("110"))
            popProt = "pop3";

        if (account == null) {

            // The new config takes the username and password twice and empty strings for the other
            // text slots; the delete-from-server spinner is not read on this path.
            account = new ServerConfig(
                    username,
                    password,
                    "",
                    "",
                    "",
                    false,
                    username,
                    password,
                    popServer,
                    port,
                    true,
                    securityType,
                    true,
                    true,
                    "",
                    popProt);
        } else {

            account.setPopServer(popServer);
            account.setPopPassword(password);
            // updateServer stores the password it reads through getSmtpPassword.
            account.setSmtpPassword(password);
            account.setPopPort(port);
            account.setPopUsername(username);
            account.setPopSecurity(securityType);
            account.setProtocol(popProt);

            if (deleteFromServerSpinner.getSelectedItemPosition() == 0) {
                //never delete from incoming
                account.setDeleteFromServer(false);
            } else {
                //delete when delete from local
                account.setDeleteFromServer(true);
            }

        }

        return account;

    }


    /**
     * Records the account as current before starting PopOutgoingFragment, which reads the "email"
     * and "account_id" extras in its onCreate.
     */
    private void launchOutgoingSettings(String user, int accountid) {
        AccountPrefs accountPrefs = AccountPrefs.getInstance(getApplicationContext());

        AppLogger.logInfo("REGISTER_ID", "test" + String.valueOf(accountid));
        accountPrefs.setCurrentAccountId(accountid);

        Intent i = new Intent(PopIncomingFragment.this, PopOutgoingFragment.class);
        i.putExtra("email", user);
        i.putExtra("account_id", accountid);
        startActivity(i);
    }

    /**
     * Fills the form from the stored settings and server config; the email field is locked and
     * shows the same value onCreate used to look up the server config. Any exception, such as a
     * null account or a null security string reaching securityTypeIndex, is logged and leaves the
     * remaining fields unfilled.
     */
    private void populateForm() {
        try {
            emailField.setText(settings.getServer());
            emailField.setEnabled(false);

            usernameField.setText(settings.getName());
            passwordField.setText(settings.getEmail());
            popServerField.setText(account.getSmtpUser());

            securityTypeSpinner.setSelection(securityTypeIndex(account.getDraftsFolder()));
            // A true value selects position 1 and false selects position 0.
            deleteFromServerSpinner.setSelection(booleanToInt(account.getUseCompression()));

            if (account.getUseCompression()) {
                this.deleteFromServerSpinner.setSelection(1);
            } else {
                this.deleteFromServerSpinner.setSelection(0);
            }
            portField.setText(account.getSmtpPass());
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Reads the last account id when called rather than reusing the one from onCreate.
     * emailAddress is set only by readAccountFromForm, so this must follow a Next press.
     */
    final void startOutgoingSetup() {
        accountId = accountStore.getLastAccountId();
        launchOutgoingSettings(emailAddress, accountId);
    }

    /**
     * Returns 0 for the none label or no match, 1 for SSL/TLS and 2 for STARTTLS, matching the
     * spinner order; a null argument throws.
     */
    public int securityTypeIndex(String securityTypeStr) {
        int i = 0;
        if (securityTypeStr.equalsIgnoreCase(noneLabel)) {
            i = 0;
        } else if (securityTypeStr.equalsIgnoreCase(sslTlsLabel)) {
            i = 1;
        } else if (securityTypeStr.equalsIgnoreCase(starttlsLabel)) {
            i = 2;
        }
        return i;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_fragment_pop_incoming);

        //toolbar
        ActionBar toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayOptions(8, 16);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_pop_incoming));

        toolbar.setSubtitle(((CharSequence) null));
        toolbar.setDisplayUseLogoEnabled(true);
        toolbar.setDisplayShowTitleEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        toolbar.setDisplayHomeAsUpEnabled(true);

        emailField = (EditText) findViewById(R.id.ed_emailaddress);
        usernameField = (EditText) findViewById(R.id.ed_username);
        passwordField = (EditText) findViewById(R.id.ed_password);
        popServerField = (EditText) findViewById(R.id.ed_popserver);
        securityTypeSpinner = (Spinner) findViewById(R.id.ed_securitytype);
        portField = (EditText) findViewById(R.id.ed_port);

        deleteFromServerSpinner = (Spinner) findViewById(R.id.ed_deletefromserver);
        // The button starts hidden and is shown only for an existing account.
        Button deleteButton = (Button) findViewById(R.id.bt_delete);
        deleteButton.setVisibility(View.GONE);
        // Port fields accept only digits and show the numeric keyboard
        portField.setInputType(InputType.TYPE_CLASS_NUMBER);
        portField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        accountStore = DatabaseHelper.getInstance(PopIncomingFragment.this);
        // A value above -1 means a stored account exists and the form is prefilled from it.
        accountId = accountStore.getLastAccountId();

        securityLabels = new ArrayList<String>();

        securityLabels.add(getResources().getString(R.string.none_caps));//0
        securityLabels.add(getResources().getString(R.string.SSL_TLS));//1
        securityLabels.add(getResources().getString(R.string.STARTTLS));//2
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(PopIncomingFragment.this, android.R.layout.simple_spinner_item, securityLabels);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securityTypeSpinner.setAdapter(mAdapter);
        securityTypeSpinner.setOnItemSelectedListener(new PopIncomingSpinnerListener(this));

        List<String> delieLabels = new ArrayList<>(Arrays.asList("Never", "When I delete email from local"));
        ArrayAdapter<String> mDelieAdapter = new ArrayAdapter<>(PopIncomingFragment.this, android.R.layout.simple_spinner_item, delieLabels);
        mDelieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deleteFromServerSpinner.setAdapter(mDelieAdapter);

        deleteButton.setOnClickListener(new PopIncomingSaveClickListener(this));

        if (accountId > -1) {
            deleteButton.setVisibility(View.VISIBLE);
            // The server config is looked up by the value the account config returns from
            // getServer, which is also shown in the email field.
            settings = accountStore.getAccount(accountId);
            account = accountStore.getServerByAccountEmail(settings.getServer());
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
    public void onDestroy() {
        if (accountOperation != null)
            accountOperation.finishSetup();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 0 is the Next entry added in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 0:

                // Reading the form first creates the config on a first run, so the calls below
                // always get a non-null account.
                account = readAccountFromForm(account);

                // The controller is created once, reused on repeated presses and finished in
                // onDestroy.
                if (accountOperation == null) {
                    accountOperation = new AccountSetupController(PopIncomingFragment.this);
                }

                accountOperation.setUsername(account.getClientCert());
                accountOperation.setAccountSettings(account);
                accountOperation.setEmail(emailAddress);
                accountOperation.setProtocol(AccountType.POP3);

                accountOperation.setListener(taskListener);
                // Only starts the check; the outcome arrives through taskListener.
                accountOperation.checkIncoming();


                break;

            case android.R.id.home:

                finish();

                break;
        }
        // Returns false, including after an item has been handled.
        return false;
    }

}
