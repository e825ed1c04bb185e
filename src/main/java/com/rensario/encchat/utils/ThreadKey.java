/*
 * Keys for ThreadRegistry, one per shared LooperThread; each constant's name becomes its thread's
 * name.
 */
package com.rensario.encchat.utils;

public enum ThreadKey {
    NOTIFICATION,
    OUT_XMPP,
    IN_XMPP,
    XMPP_RECONNECTION
}
