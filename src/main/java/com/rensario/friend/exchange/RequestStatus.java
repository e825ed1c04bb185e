/*
 * Lists request states that MaskingRequest.isActive parses from status strings by exact name.
 */
package com.rensario.friend.exchange;

public enum RequestStatus {
    APPROVED,
    DENIED,
    CANCELLED,
    PENDING,
    ALL;
}
