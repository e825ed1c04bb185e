/*
 * One row of the keeping list: an address, its account id and whether the row is checked. The
 * fragment reference is stored but never used by this class.
 */
package enc.dallas.kryptonemail.fragment;

public class KeepingItem {
	final EmailKeepingFragment fragment;

	private String email;
	private int accountId;
	private boolean checked;

	public KeepingItem(EmailKeepingFragment fragment) {
		this.fragment = fragment;
	}

	public KeepingItem(EmailKeepingFragment fragment, String email,
			int accountId, boolean checked) {
		this.fragment = fragment;
		this.email = email;
		this.accountId = accountId;
		this.checked = checked;
	}

	public String getEmail() {
		return this.email;
	}

	public void setAccountId(int id) {
		this.accountId = id;
	}

	public void setEmail(String mail) {
		this.email = mail;
	}

	public void setChecked(boolean check) {
		this.checked = check;
	}

	public int getAccountId() {
		return accountId;
	}

	public boolean isChecked() {
		return checked;
	}

}
