/*
 * Empty public class declaring no fields, constructors or methods.
 */
package com.rensario.encchat.placeholder;

public class PlaceholderHolder {
}
