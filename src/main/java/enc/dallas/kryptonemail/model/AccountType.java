/*
 * Enumerates four account kinds, named like AccountConfig's type string constants.
 */
package enc.dallas.kryptonemail.model;

public enum AccountType {

    PUBLIC, IMAP, POP3, EXCHANGE
}
