/*
 * Screen for editing the email signature of the last stored account, which the code keeps in the
 * AccountConfig password field. onCreate loads that account, if any, and shows its signature. Save
 * writes the edited text back through updateAccount and closes the screen, while the home button
 * closes without saving.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;

public class SignatureSettingFragment extends BaseActivity {

    private EditText signatureField;
    public MenuItem[] menuItems;
    private DatabaseHelper accountStore;
    private AccountConfig account;
    private int accountId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_fragment_signature_setting);

        ActionBar toolbar = getSupportActionBar();
        getSupportActionBar().setDisplayOptions(8, 16);
        getSupportActionBar().setTitle(getResources().getString(R.string.signaturesetting));
        toolbar.setDisplayUseLogoEnabled(true);
        toolbar.setDisplayShowTitleEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        toolbar.setDisplayHomeAsUpEnabled(true);


        signatureField = (EditText) findViewById(R.id.ed_signature);

        // If the store also returns -1, account stays null, the form stays blank and the Save
        // handler skips writing.
        accountId = -1;
        accountStore = DatabaseHelper.getInstance(getApplicationContext());
        accountId = accountStore.getLastAccountId();

        if (accountId != -1) {
            account = accountStore.getAccount(accountId);
            // replace an old default signature with the current one
            if(account.getPassword().equalsIgnoreCase("Kirim dari Orbit Talk") || account.getPassword().equalsIgnoreCase("Sent from Nova Secure"))
                account.setPassword(getResources().getString(R.string.default_signature));
            signatureField.setText(account.getPassword());
            // Places the cursor at the end of the text; a null signature would already have thrown
            // in the check above.
            signatureField.setSelection(account.getPassword().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        menuItems = new MenuItem[1];
        menuItems[0] = menu.add(0, 0, 1, getResources().getString(R.string.save));
        menuItems[0].setShowAsAction(6);
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 0:

                // Without a loaded account nothing is saved, but the screen still closes.
                if (account != null) {
                    account.setPassword(signatureField.getText().toString());
                    accountStore.updateAccount(accountId, account);
                }
                finish();
                break;

            case android.R.id.home:

                finish();

                break;
        }
        return false;
    }

}
