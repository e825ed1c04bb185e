/*
 * A Runnable that refreshes one contact's profile through ContactProfileHelper, with the
 * application as context, so it can run on a background pool.
 */
package enc.dallas.qrcode;

import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.model.contact.Contact;

final class AccountSaver implements Runnable {
	final Contact account;

	AccountSaver(Contact account) {
		this.account = account;
	}

	@Override
	public void run() {
		ContactProfileHelper.refreshContact(account, KryptoApplication.getInstance());
	}
}
