package com.rensario.friend.exchange;

/**
 * Defines an action type that affects identity in exchange
 */
public enum ExchangeAction {
    /** Friend request action type */
    REQUEST,
    /** Friend approval action type */
    APPROVE
}
