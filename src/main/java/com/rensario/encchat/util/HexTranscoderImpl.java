/*
 * Converts between raw bytes and hex digits using two lookup tables. HEX_DIGITS maps a nibble from
 * 0 to 15 to its digit byte, and DECODE_TABLE, which initTables fills from it in the constructor,
 * maps a digit back to its nibble. Decoding pairs two digits into one byte and skips whitespace
 * before and between them.
 */
package com.rensario.encchat.util;

import java.io.IOException;
import java.io.OutputStream;

public class HexTranscoderImpl implements HexTranscoder {
    /**
     * Indexed by character code below 128; entries that initTables does not set stay 0.
     */
    protected final byte[] DECODE_TABLE = new byte[128];
    protected final byte[] HEX_DIGITS = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};

    public HexTranscoderImpl() {
        initTables();
    }

    private boolean isWhitespace(char OrigChar) {
        return OrigChar == '\n' || OrigChar == '\r' || OrigChar == '\t' || OrigChar == ' ';
    }

    @Override
    public int decodeStringTo(String String, OutputStream Stream) throws IOException {
        // Trailing whitespace is trimmed first, so the loop never starts a pair on whitespace at
        // the end of the input.
        int endIndex = String.length();
        while (endIndex > 0 && isWhitespace(String.charAt(endIndex - 1))) {
            endIndex--;
        }
        int decodeLen = 0;
        int index = 0;
        while (index < endIndex) {
            while (index < endIndex && isWhitespace(String.charAt(index))) {
                index++;
            }
            // The low digit is the next non-whitespace character after the high one, so a space
            // inside a pair is allowed.
            int highIndex = index + 1;
            byte high = this.DECODE_TABLE[String.charAt(index)];
            while (highIndex < endIndex && isWhitespace(String.charAt(highIndex))) {
                highIndex++;
            }
            // Combines the two nibbles: with table values 3 and 12 the written byte is (3 << 4) |
            // 12 = 60. write(int) keeps only the low eight bits.
            Stream.write((this.DECODE_TABLE[String.charAt(highIndex)] | (high << 4)));
            index = highIndex + 1;
            decodeLen++;
        }
        return decodeLen;
    }

    @Override
    public int encodeTo(byte[] rawData, int rawDataOffset, int rawDataLen, OutputStream zData) throws IOException {
        int data = rawDataOffset;
        while (data < rawDataOffset + rawDataLen) {
            // Masking with 255 turns a negative byte into 0–255, so the shift yields a nibble from
            // 0 to 15; for example, byte -1 becomes 255 and is written as HEX_DIGITS[15] twice.
            int v = rawData[data] & 255;
            zData.write(this.HEX_DIGITS[v >>> 4]);
            zData.write(this.HEX_DIGITS[v & 15]);
            data++;
        }
        // Each input byte always produces two digits, so the count is computed rather than
        // tallied.
        return rawDataLen * 2;
    }

    protected void initTables() {
        // Each digit's byte value becomes an index whose entry is that digit's position, 0 to 15.
        for (int Hex = 0; Hex < this.HEX_DIGITS.length; Hex++) {
            this.DECODE_TABLE[this.HEX_DIGITS[Hex]] = (byte) Hex;
        }
        // upper-case digits decode like their lower-case forms
        this.DECODE_TABLE[65] = this.DECODE_TABLE[97];
        this.DECODE_TABLE[66] = this.DECODE_TABLE[98];
        this.DECODE_TABLE[67] = this.DECODE_TABLE[99];
        this.DECODE_TABLE[68] = this.DECODE_TABLE[100];
        this.DECODE_TABLE[69] = this.DECODE_TABLE[101];
        this.DECODE_TABLE[70] = this.DECODE_TABLE[102];
    }

    @Override
    public int decodeTo(byte[] data, int off, int length, OutputStream out) throws IOException {
        // Uses the same algorithm as decodeStringTo on a byte range; each byte is cast to char
        // only to test it for whitespace.
        int end = off + length;
        while (end > off && isWhitespace((char) data[end - 1])) {
            end--;
        }
        int i = 0;
        while (off < end) {
            while (off < end && isWhitespace((char) data[off])) {
                off++;
            }
            int index = off + 1;
            byte b1 = this.DECODE_TABLE[data[off]];
            while (index < end && isWhitespace((char) data[index])) {
                index++;
            }
            out.write((this.DECODE_TABLE[data[index]] | (b1 << 4)));
            off = index + 1;
            i++;
        }
        return i;
    }
}
