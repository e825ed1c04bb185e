/*
 * Holds two strings and converts them to and from a single '#'-joined text, encoded as bytes in
 * the platform default charset.
 */
package com.rensario.friend.exchange;

/**
 * Handles an identity pair
 */
public class IdentityPair {

    private static final String SEPARATOR = "#";
    private String first;
    private String second;

    public IdentityPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public IdentityPair(byte[] identityPairBytes) {
        String pairText = new String(identityPairBytes);
        // Example: bytes of "a#b" give first "a" and second "b"; text with no '#' leaves one
        // element, so split[1] throws ArrayIndexOutOfBoundsException.
        String[] split = pairText.split("#");
        this.first = split[0];
        this.second = split[1];

    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String join() {
        return this.first + "#" + this.second;
    }

    public byte[] toBytes() {
        return join().getBytes();
    }

}
