/*
 * Names the four request states that contacts are filtered and restored by.
 */
package com.rensario.encchat.model;

public enum ContactStatus {
    PENDING,
    APPROVED,
    RECEIVED,
    REMOVED
}
