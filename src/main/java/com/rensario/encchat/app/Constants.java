/*
 * Declared final and holding no members, so it cannot be subclassed and supplies no values.
 */
package com.rensario.encchat.app;

public final class Constants {
}
