/*
 * Two activation states, Active and Inactive, with no fields or methods.
 */
package enc.dallas.krypto.activation;

public enum ActivationState {
    Active,
    Inactive
}
