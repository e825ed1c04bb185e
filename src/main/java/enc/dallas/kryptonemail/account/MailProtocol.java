/*
 * Four mail access protocols: IMAP and POP3, each with an S variant.
 */
package enc.dallas.kryptonemail.account;

public enum MailProtocol {
    IMAP, IMAPS, POP3, POP3S
}
