/*
 * Two edition values, PRO and LITE, that AppEdition switches on.
 */
package enc.dallas.edition;

public enum EditionType {
    PRO, LITE
}
