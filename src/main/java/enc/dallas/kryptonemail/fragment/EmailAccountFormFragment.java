/*
 * Collects an email address and password and turns a provider key into incoming and outgoing
 * server settings for saving. onCreateView inflates the setup layout, wires the show-password
 * checkbox and reveals the save button. SaveAccountClickListener then reads the two inputs, calls
 * configureProvider and builds a ServerConfig from the fields this class fills, so
 * configureProvider must run before those fields are read.
 */
package enc.dallas.kryptonemail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;

import enc.dallas.kryptonemail.account.ConnectionSecurity;
import enc.dallas.kryptonemail.account.DatabaseHelper;

public class EmailAccountFormFragment extends MainFragment {
	
	View rootView;
	EditText emailField;
	EditText passwordField;
	private CheckBox showPasswordBox;
	String loginUser;
	String loginPassword;
	String smtpHost;
	String smtpPort;
	/**
	 * Starts as an empty string, so a provider key that matches nothing still yields a non-null
	 * security type, while the hosts, ports and protocol stay null.
	 */
	String securityType = "";
	boolean smtpUseTls;
	String imapHost;
	String imapPort;
	String imapUser;
	String imapPassword;
	String imapSecurity;
	boolean imapSsl;
	String protocol;

	/**
	 * Passed unchanged into ServerConfig; nothing in this class changes these three values.
	 */
	String extraInfo = "";

	boolean additionalOption = false;
	boolean secondaryOption = false;

	DatabaseHelper database;

	private Button saveButton;

	private static final String gmailKey = "GMAIL";
	private static final String yahooKey = "YAHOO";
	private static final String msExchangeKey = "MS_EX";
	private static final String hotmailKey = "HOTMAIL";

	/**
	 * SaveAccountClickListener indexes this array with the 'SelectedEmailServive' argument, so 1
	 * selects gmailKey and 3 selects hotmailKey, and an index outside 0 to 3 throws.
	 */
	static final String[] PROVIDERS = new String[] {
		msExchangeKey, gmailKey, yahooKey, hotmailKey 
	};

	String emailInput;
	String passwordInput;

	int accountId;
	String serviceName;


	/**
	 * Validate a String is an Email id or not
	 * 
	 * @param target
	 * @return is Email Id
	 */

	public final static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}



	/**
	 * The same address and password serve as both the login and the IMAP credentials. Each key is
	 * tested on its own, so a key matching none of the four leaves the host, port and protocol
	 * fields as they were.
	 */
	protected void configureProvider(String email, String pass, String account) {

		loginUser = email;
		loginPassword = pass;
		imapUser = email;
		imapPassword = pass;

		if (account.equals(gmailKey)) {
			imapHost = "imap.gmail.com";
			imapPort = "993";
			imapSsl = true;
			imapSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);
			smtpHost = "smtp.gmail.com";
			smtpPort = "587";
			smtpUseTls = true;
			securityType = String.valueOf(ConnectionSecurity.SSL_TLS);
			protocol = "imaps";
			

		}

		if (account.equals(yahooKey)) {

			imapHost = "imap.mail.yahoo.com";
			imapPort = "993";
			imapSsl = true;
			imapSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);
			smtpHost = "smtp.mail.yahoo.com";
			smtpPort = "465";
			smtpUseTls = true;
			securityType = String.valueOf(ConnectionSecurity.SSL_TLS);
			protocol = "imaps";
			

		}

		// This key sets empty hosts and ports, so only the security values and the protocol come
		// from here.
		if (account.equals(msExchangeKey)) {

			imapHost = "";
			imapPort = "";
			imapSsl = true;
			imapSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);
			smtpHost = "";
			smtpPort = "";
			smtpUseTls = true;
			securityType = String.valueOf(ConnectionSecurity.SSL_TLS);
			protocol = "imaps";
			

		}

		if (account.equals(hotmailKey)) {
			System.out.println("You have decided to create new INbox for HOTMAIL account");

			imapHost = "imap-mail.outlook.com";
			smtpHost = "smtp-mail.outlook.com";
			imapPort = "993";
			imapSsl = true;
			imapSecurity = String.valueOf(ConnectionSecurity.SSL_TLS);
			smtpPort = "25";
			smtpUseTls = true;
			protocol ="imaps";
			securityType = String.valueOf(ConnectionSecurity.SSL_TLS);

		}


		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.mail_fragment_email_setup,
				container, false);
		
		emailField=(EditText)rootView.findViewById(R.id.email);
		passwordField=(EditText)rootView.findViewById(R.id.password);
		showPasswordBox = (CheckBox) rootView.findViewById(R.id.cbshowpass);
		showPasswordBox.setOnCheckedChangeListener(new SetupPasswordToggleListener(this));
		// The setup screen's layout keeps this button hidden; only this form saves through it.
		saveButton = (Button) rootView.findViewById(R.id.btn_save);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new SaveAccountClickListener(this));			

		return rootView;
	}
	
}
