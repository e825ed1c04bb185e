/*
 * Empty package-private class with no members or behavior.
 */
package com.rensario.encchat.ui.customui;

class EmptyPlaceholder {
}
