package com.rensario.encchat.smslogic;

/**
 * An empty placeholder class.
 */
public class SmsPlaceholder
{
}
