/*
 * Writes multipart/form-data requests over HttpURLConnection. The streaming path needs a fixed
 * order: open() connects and obtains the output stream, then addField and the add*File methods
 * each write one part that starts with "--" plus the boundary. After that, finish() writes the
 * closing boundary, and readResponse() reads the reply and disconnects. A writer called before
 * open() fails, because outputStream is still null. fetchData and putFields are separate one-shot
 * requests that open their own connections and never touch the connection field.
 */
package com.rensario.encchat.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultipartHttpClient {
    private String boundary;
    private String boundaryPrefix;
    private HttpURLConnection connection;
    private OutputStream outputStream;
    private String url;

    public MultipartHttpClient(String url) {
        this.boundaryPrefix = "--";
        // The boundary is "SwA", the current time in milliseconds and "SwA" again, so clients made
        // at different times get different boundaries. By the multipart format, it must not occur
        // inside any part's content.
        this.boundary = "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
        this.url = url;
    }

    /**
     * Writes the same text/plain part as writeField but to a given stream, which putFields needs
     * because it does not use the open() connection.
     */
    private void writeFieldTo(OutputStream target, String key, String value) throws IOException {
        target.write((this.boundaryPrefix + this.boundary + "\r\n").getBytes());
        target.write("Content-Type: text/plain\r\n".getBytes());
        target.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes());
        target.write(("\r\n" + value + "\r\n").getBytes());
    }

    private void writeField(String key, String value) throws IOException {
        this.outputStream.write((this.boundaryPrefix + this.boundary + "\r\n").getBytes());
        this.outputStream.write("Content-Type: text/plain\r\n".getBytes());
        this.outputStream.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes());
        this.outputStream.write(("\r\n" + value + "\r\n").getBytes());
    }

    /**
     * connect() runs before any part is written, and the Content-Type header carries the boundary
     * so the server can split the parts.
     */
    public void open() throws IOException {
        this.connection = (HttpURLConnection) new URL(this.url).openConnection();
        this.connection.setRequestMethod("POST");
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);
        this.connection.setRequestProperty("Connection", "Keep-Alive");
        this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        this.connection.connect();
        this.outputStream = this.connection.getOutputStream();
    }

    public void addField(String key, String value) throws IOException {
        writeField(key, value);
    }

    /**
     * The progress count is the number of reads so far, not bytes: a 10,000-byte stream read 4,096
     * bytes at a time reports 1, 2 and 3. The listener is called only when enableThumb is true, so
     * it may be null otherwise.
     */
    public void addFileStream(String fieldName, String fileName, InputStream stream, TransferCallback uploadChunkListener, boolean enableThumb, String chunkLabel, int chunkTotal) throws IOException {
        this.outputStream.write((this.boundaryPrefix + this.boundary + "\r\n").getBytes());
        this.outputStream.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
        this.outputStream.write("Content-Type: application/octet-stream\r\n".getBytes());
        this.outputStream.write("Content-Transfer-Encoding: binary\r\n".getBytes());
        this.outputStream.write("\r\n".getBytes());
        byte[] buffer = new byte[4096];
        int progress = 0;
        while (true) {
            int nRead = stream.read(buffer);
            if (nRead > 0) {
                progress++;
                if (enableThumb) {
                    uploadChunkListener.onProgress(chunkLabel, progress, chunkTotal);
                }
                this.outputStream.write(buffer, 0, nRead);
            } else {
                // A read of 0 or -1 ends the part, and the trailing CRLF separates it from the
                // next boundary.
                this.outputStream.write("\r\n".getBytes());
                return;
            }
        }
    }

    /**
     * Same as addFileStream, except that the part's Content-Type is the given mimeType rather than
     * application/octet-stream.
     */
    public void addTypedFileStream(String fieldName, String fileName, String mimeType, InputStream stream, TransferCallback uploadChunkListener, boolean enableThumb, String chunkLabel, int chunkTotal) throws IOException {
        this.outputStream.write((this.boundaryPrefix + this.boundary + "\r\n").getBytes());
        this.outputStream.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
        this.outputStream.write(("Content-Type: " + mimeType + "\r\n").getBytes());
        this.outputStream.write("Content-Transfer-Encoding: binary\r\n".getBytes());
        this.outputStream.write("\r\n".getBytes());
        byte[] buffer = new byte[4096];
        int progress = 0;
        while (true) {
            int nRead = stream.read(buffer);
            if (nRead > 0) {
                progress++;
                if (enableThumb) {
                    uploadChunkListener.onProgress(chunkLabel, progress, chunkTotal);
                }
                this.outputStream.write(buffer, 0, nRead);
            } else {
                this.outputStream.write("\r\n".getBytes());
                return;
            }
        }
    }

    /**
     * Writes the whole array in one call, with no progress reporting.
     */
    public void addJpegFile(String fieldName, String fileName, byte[] fileData) throws IOException {
        this.outputStream.write((this.boundaryPrefix + this.boundary + "\r\n").getBytes());
        this.outputStream.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
        this.outputStream.write("Content-Type: image/jpeg\r\n".getBytes());
        this.outputStream.write("Content-Transfer-Encoding: binary\r\n".getBytes());
        this.outputStream.write("\r\n".getBytes());
        this.outputStream.write(fileData);
        this.outputStream.write("\r\n".getBytes());
    }

    /**
     * Posts "name=" plus fieldName as the body and collects the reply. On any error it returns the
     * bytes read so far, an empty array if none, and the connection is disconnected in every case.
     */
    public byte[] fetchData(String fieldName) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            OutputStream writer = connection.getOutputStream();
            writer.write(("name=" + fieldName).getBytes());
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int nRead = inputStream.read(buffer);
                if (nRead <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, nRead);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Sends params as multipart fields in a PUT request and returns the reply bytes, or the bytes
     * read before an error.
     */
    public byte[] putFields(String passkey, HashMap<String, String> params) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
            connection.connect();
            OutputStream os = connection.getOutputStream();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pairs = iterator.next();
                AppLogger.logInfo("CustomHttp_MultiPart", "downloadImage:" + pairs.getKey() + " = " + pairs.getValue());
                // Each entry is removed from the caller's map as it is written, so params is empty
                // after a complete send.
                iterator.remove();
                writeFieldTo(os, pairs.getKey(), pairs.getValue());
            }
            // The closing boundary has "--" on both sides of the boundary string.
            os.write((this.boundaryPrefix + this.boundary + this.boundaryPrefix + "\r\n").getBytes());
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int nRead = inputStream.read(buffer);
                if (nRead <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, nRead);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    public void finish() throws IOException {
        // Must be the last write, after every part and before readResponse.
        this.outputStream.write((this.boundaryPrefix + this.boundary + this.boundaryPrefix + "\r\n").getBytes());
    }

    public String readResponse() throws IOException {
        // Reading the input stream completes the request. The connection is released once the
        // response has been read or reading it has failed.
        try {
            return CustomHttpClient.readStream(this.connection.getInputStream());
        } finally {
            this.connection.disconnect();
        }
    }
}
