/*
 * Declares an empty package-private class with no fields or behaviour.
 */
package enc.dallas.kryptonemail.account;

class EmptyMarker {
    EmptyMarker() {
    }
}
