/*
 * Declares an empty package-private class with no fields or methods.
 */
package enc.dallas.kryptonemail.text;

class EmptyHolder {
}
