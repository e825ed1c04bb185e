/*
 * Spinner listener for the IMAP security type that only prints the chosen label from
 * securityTypeLabels to standard output. It stores nothing, and clearing the selection does
 * nothing.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class SecurityTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final ImapIncomingFragment fragment;
	SecurityTypeSelectedListener(ImapIncomingFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("You have selected security type: " + this.fragment.securityTypeLabels.get(position));
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
