/*
 * Declares three constants, ACCEPTED, DENIED and NOT_FOUND, with no fields or methods.
 */
package com.rensario.encchat.conversation;

public enum ResponseState {
    ACCEPTED,
    DENIED,
    NOT_FOUND
}
