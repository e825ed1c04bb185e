/*
 * Enumerates three connection security modes: NONE, SSL_TLS and STARTTLS.
 */
package enc.dallas.kryptonemail.model;

public enum ConnectionSecurity {

    NONE, SSL_TLS, STARTTLS
}
