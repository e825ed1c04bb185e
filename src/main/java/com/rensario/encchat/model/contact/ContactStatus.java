package com.rensario.encchat.model.contact;

/**
 * Whether the contact's account is in use. It is stored under the "ContactStatus" key of the
 * contact's JSON (jz_contacts.OTHER2).
 */
public enum ContactStatus {
    ACTIVE,
    TERMINATED
}
