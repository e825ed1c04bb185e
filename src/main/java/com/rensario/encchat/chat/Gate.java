/*
 * Exposes one yes/no check, isOpen, for implementers to answer.
 */
package com.rensario.encchat.chat;

public interface Gate {
    boolean isOpen();
}
