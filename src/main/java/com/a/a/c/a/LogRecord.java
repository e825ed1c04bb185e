/*
 * Turns a header and a content string into one fixed-width record of 1102 bytes: the header is
 * fitted to 100 bytes, then '#', then the content fitted to 1000 bytes, then a newline. Because
 * every record has the same length, RafLogStore can step through and shift records by byte offset.
 * writeTo appends one record at the end of an open RandomAccessFile and then closes it.
 */
package com.a.a.c.a;

import com.drasarex.sdk.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class LogRecord {

    protected static int headerWidth = 100;
    protected static int contentWidth = 1000;

    private String header = "";
    private String content = "";

    public LogRecord(String header, String content) {
        this.header = header;
        this.content = content;
    }

    public static int getRecordLength() {
        // 1000 + 100 + 2 = 1102; the 2 covers the '#' and the newline.
        return contentWidth + headerWidth + 2;
    }

    private static int byteLength(StringBuffer sb) {
        // Counts bytes in the default charset, which exceeds the character count for multibyte
        // characters.
        return sb.toString().getBytes().length;
    }

    private String formatRecord() {
        StringBuffer header = new StringBuffer(this.header);
        // The cut to headerWidth characters comes first; then characters are dropped until the
        // bytes fit, so 60 two-byte characters (120 bytes) end as 50.
        if (header.length() > headerWidth) {
            header.setLength(headerWidth);
        }
        while (byteLength(header) > headerWidth) {
            header.setLength(header.length() - 1);
        }
        // Spaces pad the header to exactly headerWidth bytes.
        if (byteLength(header) < headerWidth) {
            int diff = headerWidth - byteLength(header);
            for (int i = 0; i < diff; i++) {
                header.append(" ");
            }
        }

        String logEntry = "" + header.toString();

        logEntry += "#";

        // The content is fitted to contentWidth bytes the same way as the header.
        StringBuffer content = new StringBuffer(this.content);
        if (content.length() > contentWidth) {
            content.setLength(contentWidth);
        }
        while (byteLength(content) > contentWidth) {
            content.setLength(content.length() - 1);
        }
        if (byteLength(content) < contentWidth) {
            int diff = contentWidth - byteLength(content);
            for (int i = 0; i < diff; i++) {
                content.append(" ");
            }
        }

        logEntry += content.toString();

        return logEntry;
    }

    /**
     * Writes this record to the end of the {@code RandomAccessFile}.
     * <p>
     * If there is an I/O exception at anytime, we abort the writing. The file
     * is closed afterwards.
     * 
     * @param raf
     *            the opened {@code RandomAccessFile}.
     */
    public void writeTo(RandomAccessFile raf) {
        try {
            long rafLength = raf.length();
            // Seeking to the length appends the record wherever the pointer was.
            raf.seek(rafLength);

            String record = formatRecord() + "\n";
            // getBytes uses the same charset as byteLength, so the bytes written match the
            // measured width.
            raf.write(record.getBytes());

            Logger.debug(String.format("Wrote log: header = %s | content = %s", header, content));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                // The file is closed even on success, so the caller's handle cannot be used after
                // this call.
                raf.close();
            } catch (IOException e) {
            }
        }
    }
}
