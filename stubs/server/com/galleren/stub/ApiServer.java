/*
 * The school API server replacement (stubs/server): a small program of our own, written from what the
 * app sends and what its parsers read. One endpoint answers every path; the command is the
 * "www-command" parameter (<module>-<action>), taken from the query string or the form body
 * (multipart or url-encoded). It listens on loopback only. Modules register their commands in
 * registerAll(); answers are computed from the data in Db. Uploaded files are kept and served
 * back under /files/<random folder>/<the upload's own file name>.
 */
package com.galleren.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ApiServer {

    /** The port that res/values' API_SERVER_URL names. */
    public static final int DEFAULT_PORT = 8765;

    /** One uploaded file part. */
    public static final class FilePart {
        public final String name, fileName, contentType, storedName;
        public final byte[] data;

        FilePart(String name, String fileName, String contentType, byte[] data, String storedName) {
            this.name = name; this.fileName = fileName; this.contentType = contentType;
            this.data = data; this.storedName = storedName;
        }
    }

    /** One request: its parameters, files and (for session commands) the logged-in account. */
    public static final class Req {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, FilePart> files = new LinkedHashMap<>();
        public Db.Row account, school, session;

        public String get(String key) { String v = params.get(key); return v == null ? "" : v; }

        public boolean has(String key) { return params.containsKey(key); }
    }

    public interface Handler {
        /** Returns the answer: a JsonElement, or a String sent as it is. */
        Object handle(Req r) throws Exception;
    }

    private final Map<String, Handler> open = new LinkedHashMap<>();
    private final Map<String, Handler> withSession = new LinkedHashMap<>();
    private HttpServer http;
    private Path fileDir;
    public Db db = Db.seeded();
    /** Every request's command, in order (for the tests to see what the app asked). */
    public final List<String> log = new ArrayList<>();
    /** Requests being answered now (tests wait until it is 0). */
    public final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    public ApiServer() {
        registerAll();
    }

    /** Each module adds its commands here. */
    private void registerAll() {
        AccountModule.register(this);
        FeesModule.register(this);
        ClassesModule.register(this);
        StudentsModule.register(this);
        GroupsModule.register(this);
        AttendanceModule.register(this);
        HomeworkModule.register(this);
        MessagesModule.register(this);
        ExamsModule.register(this);
        TimeTableModule.register(this);
    }

    /** A command that needs no session. */
    public void on(String command, Handler h) { open.put(command, h); }

    /** A command that needs a live session_token; an unknown or ended one gets session_error. */
    public void onSession(String command, Handler h) { withSession.put(command, h); }

    /** Billing stand-in: only a test's own call marks a school paid. No HTTP command does. */
    public synchronized void markPaid(String schoolId) {
        Db.Row s = db.table("schools").get(schoolId);
        if (s != null) s.put("paid", "1");
    }

    /** Back to the seed. */
    public synchronized void reset() {
        db = Db.seeded();
        log.clear();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public ApiServer start(int port) throws IOException {
        fileDir = Files.createTempDirectory("galleren-files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    /** Binds the default port, waiting while another run holds it (tests of parallel builds). */
    public ApiServer startWaiting() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 10 * 60_000;
        while (true) {
            try {
                return start(DEFAULT_PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String fileUrl(String storedName) { return baseUrl() + "files/" + storedName; }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                Path f = fileDir.resolve(path.substring(7)).normalize();
                if (f.startsWith(fileDir) && Files.isRegularFile(f)) {
                    send(ex, 200, Files.readAllBytes(f), "application/octet-stream");
                } else {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
                return;
            }
            Req r = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, r);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
            }
            String answer = dispatch(r);
            send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, ("{\"status\":\"failed\",\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8),
                    "application/json");
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /** Runs one command; public so that tests may call the server without HTTP. */
    public synchronized String dispatch(Req r) throws Exception {
        String command = r.get("www-command").trim();
        log.add(command);
        Handler h = open.get(command);
        if (h == null) {
            h = withSession.get(command);
            if (h == null) return error("Unknown command " + command);
            Db.Row session = db.table("sessions").first("token", r.get("session_token"));
            if (session == null || r.get("session_token").isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("status", "failed");
                o.addProperty("session_error", "Your session has been expired. You must login first");
                return o.toString();
            }
            r.session = session;
            r.account = db.table("accounts").get(session.s("account_id"));
            r.school = db.table("schools").get(r.account.s("school_id"));
        }
        Object out = h.handle(r);
        return out instanceof JsonElement ? out.toString() : String.valueOf(out);
    }

    public static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        o.addProperty("message", message);
        return o.toString();
    }

    public static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        return o;
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The app does not encode its query values, so only %XX escapes are decoded ('+' stays). */
    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(percentDecode(k), percentDecode(v));
        }
    }

    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0
                    && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] body, String type, Req r) throws IOException {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            int dataEnd = next - 2; // CRLF before the boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (name != null) {
                if (fileName == null) {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                } else {
                    String ctype = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
                    }
                    String own = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1)
                            .replaceAll("[^A-Za-z0-9._-]", "_");
                    String stored = UUID.randomUUID().toString().replace("-", "") + "/" + (own.isEmpty() ? "file" : own);
                    Files.createDirectories(fileDir.resolve(stored).getParent());
                    Files.write(fileDir.resolve(stored), data);
                    r.files.put(name, new FilePart(name, fileName, ctype, data, stored));
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Starts the server on the port that API_SERVER_URL names, and keeps it running. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer s = new ApiServer().start(port);
        System.out.println("School API server replacement listening on " + s.baseUrl());
    }
}
