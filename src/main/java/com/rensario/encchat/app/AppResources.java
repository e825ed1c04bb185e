/*
 * Declares an empty public final class with no fields or methods.
 */
package com.rensario.encchat.app;

public final class AppResources {
}
