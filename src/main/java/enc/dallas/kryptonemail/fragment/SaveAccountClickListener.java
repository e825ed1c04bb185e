/*
 * Saves the account typed into EmailAccountFormFragment and opens OptionFragment. For a valid
 * address, it reads the provider index from the fragment arguments, fills the fragment's server
 * fields through configureProvider and builds a ServerConfig from them. An existing account for
 * the address is updated in place; otherwise a new account and its server row are inserted. An
 * invalid address does nothing and shows no message.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.ServerConfig;

class SaveAccountClickListener implements View.OnClickListener {
	final EmailAccountFormFragment fragment;

	SaveAccountClickListener(EmailAccountFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		fragment.emailInput = fragment.emailField.getText().toString();
		fragment.passwordInput = fragment.passwordField.getText().toString();

		if (EmailAccountFormFragment.isValidEmail(fragment.emailInput)) {
			fragment.database = DatabaseHelper.getInstance(fragment.rootView.getContext());
			Bundle args = fragment.getArguments();
			// The fragment must have arguments: a missing Bundle throws here, and a missing key
			// reads as 0, which is the exchange key.
			int selectedService = args.getInt("SelectedEmailServive");

			fragment.serviceName = fragment.PROVIDERS[selectedService];

			fragment.configureProvider(fragment.emailInput, fragment.passwordInput,
					fragment.serviceName);

			ServerConfig serverConfig = new ServerConfig(
					fragment.loginUser, 
					fragment.loginPassword, 
					fragment.smtpHost, 
					fragment.smtpPort, 
					fragment.securityType, 
					fragment.smtpUseTls,
					fragment.imapUser,
					fragment.imapPassword, 
					fragment.imapHost,
					fragment.imapPort, 
					fragment.imapSsl, 
					fragment.imapSecurity, 
					fragment.additionalOption, 
					fragment.secondaryOption,
					fragment.extraInfo, 
					fragment.protocol);
			serverConfig.reset();

			//if account exist already, editing the previous one
			if (fragment.database.queryAccountId(fragment.emailInput) != -1) {

				fragment.accountId = fragment.database.queryAccountId(fragment.emailInput);

				//first update account then update server
				AccountConfig existingEmail = fragment.database.getAccount(fragment.accountId);
				// The address fills both the server and name fields, and the password is stored
				// through setEmail, the same way IncomingSettingCheckTask writes this record.
				existingEmail.setServer(fragment.emailInput);
				existingEmail.setName(fragment.emailInput);
				existingEmail.setEmail(fragment.passwordInput);
				fragment.database.updateAccount(fragment.accountId, existingEmail);

				fragment.database.updateServer(fragment.accountId, serverConfig);

				AppLogger.logInfo("CHECK", "ALREADY EXIST IN DATABSE");

			} else {

				//else creating new one and saving to database
				//First create account then save server
				String signature = fragment.getActivity().getString(R.string.default_signature);
				// Every new account gets the same fixed values 7, true and 'PUBLIC'.
				AccountConfig newAccount = new AccountConfig(
						fragment.emailInput,
						fragment.emailInput,
						fragment.passwordInput,
						signature,
						7,
						true,
						"PUBLIC"
						);

				// The id returned by insertAccount keys the server row and is passed on to
				// OptionFragment.
				fragment.accountId = fragment.database.insertAccount(newAccount);

				//insert server settings to database
				fragment.database.insertServer(fragment.accountId, serverConfig);
				AppLogger.logInfo("CHECK", "SAVED TO DATABASE");

			}

			//proceed to the account options screen
			Intent intent = new Intent(fragment.getActivity(), OptionFragment.class);

			intent.putExtra("email", fragment.emailInput);            
			intent.putExtra("account_id", fragment.accountId);

			fragment.startActivity(intent);

		}

	}

}
