/*
 * Three connection security choices: none, SSL/TLS from the start, or STARTTLS.
 */
package enc.dallas.kryptonemail.account;

public enum ConnectionSecurity {
    NONE, 
    SSL_TLS, 
    STARTTLS
}
