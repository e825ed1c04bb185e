/*
 * Lists the two kinds of request lists: new and pending.
 */
package com.rensario.encchat.app;

public enum RequestType {
    NEW_REQUESTS, PENDING_REQUESTS
}
