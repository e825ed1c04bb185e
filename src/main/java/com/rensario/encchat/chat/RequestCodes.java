/*
 * Holds five integer request codes, each constant named after its own numeric value.
 */
package com.rensario.encchat.chat;

public class RequestCodes {
    public static final int CODE_ONE_THOUSAND = 1000;
    public static final int CODE_ONE_THOUSAND_TEN = 1010;
    public static final int CODE_ONE_THOUSAND_ELEVEN = 1011;
    public static final int CODE_ONE_THOUSAND_HUNDRED = 1100;
    public static final int CODE_ONE_THOUSAND_TWELVE = 1012;
}
