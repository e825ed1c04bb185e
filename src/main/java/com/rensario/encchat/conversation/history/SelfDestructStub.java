/*
 * Empty package-private class with no fields or methods.
 */
package com.rensario.encchat.conversation.history;

class SelfDestructStub {
}
