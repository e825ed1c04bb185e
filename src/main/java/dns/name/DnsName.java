package dns.name;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.IDN;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 域名相关的处理逻辑.
 */
public class DnsName {

    /**
     * Returns the number of bytes needed to encode a name.
     *
     * @param domain the FQDN
     * @return the number of bytes needed to encode a name
     */
    public static int encodedLength(String domain) {
        // Assumes one byte per character: "a.b" needs 5 bytes (1, 'a', 1, 'b', 0), since each dot
        // becomes a length byte and one leading length byte and the terminating zero are added.
        return domain.length() + 2;
    }

    /**
     * Reads a DNS name from the stream, following compression pointers into the given message data.
     */
    public static String readName(DataInputStream in, byte[] data) throws IOException {

        int length = in.readUnsignedByte();
        String domain;

        // Top two bits set mark a compression pointer. The low 6 bits and the next byte form a
        // 14-bit offset into data, so 0xC0 0x0C points to offset 12.
        if ((length & 0xC0) == 0xC0) {
            // Compressed label
            int offset = ((length & 0x3F) << 8) + in.readUnsignedByte();
            // The first target is recorded so that a later pointer leading back to it is caught as
            // a cycle.
            HashSet<Integer> uniqueOffsets = new HashSet<>();
            uniqueOffsets.add(offset);
            // A pointer always ends the name in the stream, so only its two bytes are consumed
            // here.
            domain = readNameAt(data, offset, uniqueOffsets);
        } else if (length == 0) {
            // A zero length byte ends the name. The empty result tells the caller to add no
            // trailing dot.
            domain = "";
        } else {
            // Ordinary label
            byte[] chars = new byte[length];
            in.readFully(chars);
            // Labels in "xn--" form are turned back into Unicode. The bytes are read with the
            // platform default charset.
            domain = IDN.toUnicode(new String(chars));

            // Parse the rest of the domain
            String tail = readName(in, data);
            // An empty tail means this was the last label.
            if (tail.length() > 0) {
                domain = domain + "." + tail;
            }
        }

        return domain;
    }

    /**
     * Reads a name directly from the message bytes. uniqueOffsets holds every pointer target
     * already followed. Any out-of-range read or loop throws IllegalStateException.
     */
    public static String readNameAt(byte[] data, int offset, HashSet<Integer> uniqueOffsets) {
        // Checked before indexing, so a bad pointer or truncated message fails with a clear
        // message instead of ArrayIndexOutOfBoundsException.
        if (offset < 0 || offset >= data.length) {
            throw new IllegalStateException("Name offset out of range.");
        }
        int length = data[offset] & 0xFF;
        String domain;

        if ((length & 0xC0) == 0xC0) {
            // Compressed label
            if (offset + 1 >= data.length) {
                throw new IllegalStateException("Name pointer out of range.");
            }
            int newOffset = ((length & 0x3F) << 8) + (data[offset + 1] & 0xFF);
            // Only pointer targets are tracked. A repeated target would otherwise recurse until
            // the stack overflows.
            if (uniqueOffsets.contains(newOffset)) {
                throw new IllegalStateException("Cyclic offsets detected.");
            }
            uniqueOffsets.add(newOffset);
            domain = readNameAt(data, newOffset, uniqueOffsets);
        } else if (length == 0) {
            domain = "";
        } else {
            // Ordinary label
            if (offset + 1 + length > data.length) {
                throw new IllegalStateException("Label length out of range.");
            }
            domain = new String(data, offset + 1, length);
            // The next label starts right after this label's bytes.
            String tail = readNameAt(data, offset + 1 + length, uniqueOffsets);
            if (tail.length() > 0) {
                domain += "." + tail;
            }
        }

        return domain;
    }

    /**
     * Checks if two domain names are equal. This is done by encoding the domain names as DNS name byte arrays and then
     * comparing the resulting arrays byte by byte.
     * <p>
     * This ensures that '\u3002' and '\uFF0E' and '\uFF61' are correctly compared for equality with the '.' character.
     *
     * @param domain1 the first domain name to check
     * @param domain2 the second domain name to check
     * @return true if the domains are equal, false otherwise
     */
    public static boolean namesEqual(String domain1, String domain2) {
        boolean equal = true;
        // Both null counts as equal. Exactly one null is never equal.
        if (domain1 != domain2) {
            if (domain1 == null || domain2 == null) {
                equal = false;
            } else {
                // Identical strings skip the encoding work.
                if (!domain1.equals(domain2)) {
                    // Something about the domains does not match directly, so try to encode and check again
                    equal = false;
                    try {
                        byte[] encodedDomain1 = encode(domain1);
                        byte[] encodedDomain2 = encode(domain2);
                        equal = Arrays.equals(encodedDomain1, encodedDomain2);
                    } catch (IOException ignored) {
                        // If these exceptions are thrown it means the names were invalid and cannot be equal
                    }
                }
            }
        }
        return equal;
    }

    /**
     * 表示域名进行 DNS 编码到协议字节
     */
    public static byte[] encode(String domain) throws IOException {

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(64);
        DataOutputStream out = new DataOutputStream(byteOut);

        // Split the domain name into its labels
        String[] labels = domain.split("[.\u3002\uff0e\uff61]");

        for (String label : labels) {
            // Defaults to normal ASCII encoding if input is not unicode
            byte[] ascii = IDN.toASCII(label).getBytes();
            // The length is written as a single byte.
            out.writeByte(ascii.length);
            out.write(ascii);
        }

        // The zero byte terminates the name.
        out.writeByte(0);
        out.flush();

        return byteOut.toByteArray();
    }


}
