/*
 * Offers static hex helpers that all delegate to one shared HexTranscoderImpl. Some write to a
 * caller's stream; the others collect the result into a new byte array. The array-returning
 * methods buffer into a ByteArrayOutputStream and rethrow the checked IOException as a
 * RuntimeException, so callers need no try block.
 */
package com.rensario.encchat.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Hex {
    private static final HexTranscoder IMPL = new HexTranscoderImpl();

    /**
     * Returns the number of decoded bytes written to the stream, as counted by the transcoder.
     */
    public static int decodeStringTo(String String, OutputStream OutputStream) throws IOException {
        return IMPL.decodeStringTo(String, OutputStream);
    }

    public static int encodeBytesTo(byte[] data, int off, int len, OutputStream out) throws IOException {
        return IMPL.encodeTo(data, off, len, out);
    }

    /**
     * Encodes the whole array; each input byte yields two output bytes, so the return value is
     * data.length * 2.
     */
    public static int encodeBytesTo(byte[] data, OutputStream out) throws IOException {
        return IMPL.encodeTo(data, 0, data.length, out);
    }

    public static byte[] decodeHex(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IMPL.decodeStringTo(data, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }
    }

    /**
     * The result holds the digit bytes, not a String; four input bytes give an eight-byte array.
     */
    public static byte[] encodeHex(byte[] data) {
        return encodeHexRange(data, 0, data.length);
    }

    public static byte[] encodeHexRange(byte[] subRange, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IMPL.encodeTo(subRange, off, len, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
    }

    /**
     * The byte-array form of decodeHex: it reads hex digits held as bytes and skips whitespace the
     * same way.
     */
    public static byte[] decodeHexBytes(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IMPL.decodeTo(data, 0, data.length, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }
    }
}
