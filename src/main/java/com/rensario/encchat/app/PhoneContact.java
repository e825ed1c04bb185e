package com.rensario.encchat.app;

/**
 * One number of a phone-book contact as ContactsLoader reads it: the row id, the number's type, the
 * number, the contact's display name and the number's label.
 */
public class PhoneContact {
	private long id;
	private int type;
	private String phone;
	private String displayName;
	private String label;

	public void setId(long id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
