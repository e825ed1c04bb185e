/*
 * Click handler for the IMAP incoming screen that asks DeleteAccountFragment to show the delete
 * confirmation for that screen's account id, without deleting anything itself.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ConnectionTestClickListener implements View.OnClickListener {
	final ImapIncomingFragment fragment;
	ConnectionTestClickListener(ImapIncomingFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View view) {
		new DeleteAccountFragment(this.fragment, this.fragment.accountId).showDeleteConfirm();
	}
}
