/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.rensario.crypto;

public class RsaHelper {
}
