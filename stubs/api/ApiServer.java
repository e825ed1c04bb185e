package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for: the app's own HTTP API (the "v1/"/"v2/" endpoints of ApiConstants and the older
 * ".php" paths built on AppConfig.BASE_URL), which no registry serves. A small server on a
 * localhost port that keeps its state in memory (ApiStore) and answers each endpoint the app's code
 * calls with the fields its callers read, computed from that state. The licence endpoints (free
 * trial, activation code, purchase and subscription verification, the account status) always
 * refuse. Start it with {@link #start(int)} and point the app at it with the system property
 * {@code krypto.server} = "localhost:" + port().
 */
public class ApiServer {

    /** STATUS_CODE of every licence endpoint: a failure for JsonResultHandler (not 0/1/2/99/1000/-2). */
    public static final int LICENCE_REFUSED = 4001;

    private HttpServer server;
    private final InetSocketAddress address;
    private final java.util.concurrent.ExecutorService executor = Executors.newCachedThreadPool();
    final ApiStore store;

    private ApiServer(HttpServer server, ApiStore store) {
        this.server = server;
        this.address = server.getAddress();
        this.store = store;
    }

    /** The server that start(0) hands out while it runs, and how many starts hold it. */
    private static ApiServer shared;
    private static int holders;

    /**
     * Starts the stand-in on the given localhost port. The app reads its hosts once per process, so
     * port 0 (or the port of the running one) means "the one stand-in of this run": the running one
     * if there is one (stop() ends it when every start has stopped it), else one on the port of an
     * earlier krypto.server setting when that port is free, else on any free port.
     */
    public static synchronized ApiServer start(int port) {
        if (shared != null && (port == 0 || port == shared.port())) {
            holders++;
            return shared;
        }
        ApiServer api = open(port);
        if (port == 0 || shared == null) {
            shared = api;
            holders = 1;
        }
        return api;
    }

    private static ApiServer open(int port) {
        try {
            String host = "localhost";
            String setting = System.getProperty("krypto.server");
            HttpServer server = null;
            if (setting != null && setting.contains(":")) {
                host = setting.substring(0, setting.lastIndexOf(':'));
                if (port == 0) {
                    try {
                        int earlier = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
                        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), earlier), 0);
                    } catch (IOException | NumberFormatException e) {
                        server = null;
                    }
                }
            }
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            }
            ApiServer api = new ApiServer(server, new ApiStore(host));
            api.listen(server);
            api.store.baseUrl = "http://localhost:" + api.port() + "/";
            return api;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in cannot listen on port " + port, e);
        }
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (this == shared) {
                if (--holders > 0) {
                    return;
                }
                shared = null;
            }
        }
        server.stop(0);
        executor.shutdown();
        store.close();
    }

    public int port() {
        return address.getPort();
    }

    /**
     * As when the app's server can't be reached: off, its port stops listening; on again, it
     * listens on the same port and answers from the state it kept.
     */
    public synchronized void setReachable(boolean reachable) throws IOException {
        if (!reachable) {
            server.stop(0);
            return;
        }
        listen(HttpServer.create(address, 0));
    }

    private void listen(HttpServer server) {
        this.server = server;
        server.createContext("/", new Handler(this));
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("API stand-in on localhost:" + api.port());
        Thread.currentThread().join();
    }

    /** One request: its path (after the first "/"), parameters (query, form, multipart) and files. */
    static class Request {
        String method;
        String path;
        byte[] body = new byte[0];
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        final Map<String, String> fileTypes = new HashMap<String, String>();

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** A reply: a JSON object, or raw bytes for downloads. */
    static class Reply {
        int httpStatus = 200;
        String contentType = "application/json";
        byte[] body;

        static Reply json(JSONObject json) {
            Reply r = new Reply();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply bytes(byte[] data, String type) {
            Reply r = new Reply();
            r.contentType = type == null ? "application/octet-stream" : type;
            r.body = data;
            return r;
        }

        static Reply notFound() {
            Reply r = new Reply();
            r.httpStatus = 404;
            r.contentType = "text/plain";
            r.body = "not found".getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private static class Handler implements HttpHandler {
        private final ApiServer api;

        Handler(ApiServer api) {
            this.api = api;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            try {
                Request request = parse(exchange);
                reply = api.store.answer(request);
            } catch (Exception e) {
                reply = Reply.json(status(9100, "stand-in error: " + e));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
    }

    static JSONObject status(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("STATUS_CODE", code);
            json.put("STATUS_MSG", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        request.path = path.startsWith("/") ? path.substring(1) : path;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        request.body = body;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, request);
        } else if (body.length > 0 && (type == null || !type.startsWith("application/json"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(name, value);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(pair, "");
            }
        }
    }

    static void parseMultipart(byte[] body, String type, Request request) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    request.files.put(name, data);
                    request.fileNames.put(name, fileName);
                    request.fileTypes.put(name, headerLine(headers, "Content-Type"));
                } else {
                    request.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int s = i + marker.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static String headerLine(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JSONArray array(List<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
