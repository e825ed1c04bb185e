/*
 * Declares hex decoding from a byte range or a String and hex encoding from a byte range; each
 * method writes to an OutputStream and returns the count of bytes it wrote.
 */
package com.rensario.encchat.util;

import java.io.IOException;
import java.io.OutputStream;

public interface HexTranscoder {
    int decodeTo(byte[] data, int offset, int length, OutputStream out) throws IOException;

    int decodeStringTo(String data, OutputStream out) throws IOException;

    int encodeTo(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
