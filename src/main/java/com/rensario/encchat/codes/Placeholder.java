/*
 * Declares an empty public class with no members of its own.
 */
package com.rensario.encchat.codes;

public class Placeholder {
}
