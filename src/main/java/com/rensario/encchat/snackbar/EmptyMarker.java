/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.rensario.encchat.snackbar;

class EmptyMarker {
}
