/*
 * Product variants; AppEdition fixes one of them as the current product.
 */
package enc.dallas.edition;

public enum ProductType {
    ZIPIT,
    ONE_KRYPTO
}
