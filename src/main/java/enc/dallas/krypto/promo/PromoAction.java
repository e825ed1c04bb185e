/*
 * Promo dialog choices; the names of ACCEPT and DECLINE are sent to the server.
 */
package enc.dallas.krypto.promo;

public enum PromoAction {
    LATER, DECLINE, ACCEPT
}
