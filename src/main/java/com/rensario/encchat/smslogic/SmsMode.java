package com.rensario.encchat.smslogic;

/**
 * Chooses whether SmsSender encrypts the outgoing text or sends it unchanged.
 */
public enum SmsMode
{
    ENCRYPTED, PLAIN
}
