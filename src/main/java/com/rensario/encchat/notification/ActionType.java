/*
 * Kinds of action an ActionItem carries; NA is that class's default mode.
 */
package com.rensario.encchat.notification;

public enum ActionType {
    DELETE_FRIEND, FRIEND_REQUEST, PROMO_EVENT, NA, EXPIRE_DATE
}
