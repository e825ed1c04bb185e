/*
 * Mutable holder for one contact's display name, phone, photo URL, status text, jid and two flags,
 * selected and app user. The constructor sets everything except the app-user flag, which stays
 * false until setAppUser is called, and no field is checked, so any of them may be null.
 */
package com.rensario.encchat.contacts;

public class ContactInfo {
	private String status;
	private String name;
	private String phone;
	private String photoUrl;
	private boolean selected;
	private boolean appUser;
	private String jid;

	/**
	 * The parameter order differs from the field order, with selected second and phone third, so
	 * callers must follow this signature.
	 */
	public ContactInfo(String name, boolean selected, String phone, String photoUrl, String status, String jid) {
		this.name = name;
		this.selected = selected;
		this.phone = phone;
		this.photoUrl = photoUrl;
		this.status = status;
		this.jid = jid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAppUser(boolean appUser) {
		this.appUser = appUser;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean isAppUser() {
		return appUser;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
