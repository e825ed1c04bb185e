/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.rensario.encchat.app;

public class ReservedHolder {
}
