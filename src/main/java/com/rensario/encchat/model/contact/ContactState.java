package com.rensario.encchat.model.contact;

/**
 * Where a contact stands in the friend exchange: a friend (APPROVED), a request sent (PENDING) or
 * received (NEW_REQUEST, SMS_REQUEST), an app user not yet asked (APP_CONTACT), an address-book
 * entry only (PHONE_CONTACT), or none of these (OTHER).
 */
public enum ContactState {
    APPROVED,
    PENDING,
    NEW_REQUEST,
    SMS_REQUEST,
    APP_CONTACT,
    PHONE_CONTACT,
    OTHER
}
