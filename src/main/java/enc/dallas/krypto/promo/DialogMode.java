/*
 * SINGLE shows one campaign's offer; MULTI only points to the list.
 */
package enc.dallas.krypto.promo;

enum DialogMode {SINGLE, MULTI}
