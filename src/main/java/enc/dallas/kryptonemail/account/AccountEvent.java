/*
 * Four kinds of account change, passed as the argument to AccountListener callbacks.
 */
package enc.dallas.kryptonemail.account;

public enum AccountEvent {
    USE_NEW_EMAIL,
    AUTHEN_FAIL,
    ADDED_ACCOUNT,
    ACCOUNT_UPDATED
}
