/*
 * Plain stand-in for the app's backend server (the real one can't be had). It answers the paths
 * the app calls with data of the shapes the app decodes, computed from the request and a small
 * in-memory state (users, SMS codes, issued questions, coins). Questions come from
 * stubs/server/questions.json. Only the JDK HTTP server and Gson are used.
 *
 * Start (from the project root, after `mvn test-compile`):
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        stubserver.BackendServer [port=8765] [signKey=dev-sign-key]
 * From a test: BackendServer s = BackendServer.start(0, "dev-sign-key"); ... s.port(); ... s.stop();
 * The app's API base URL is then http://127.0.0.1:<port> (requests go to <base>/<version>/<path>).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Routes routes;

    private BackendServer(HttpServer http, ExecutorService pool, Routes routes) {
        this.http = http;
        this.pool = pool;
        this.routes = routes;
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port), questions from stubs/server/questions.json. */
    public static BackendServer start(int port, String signKey) {
        return start(port, signKey, null);
    }

    /** As {@link #start(int, String)} with an explicit questions file (null = look it up). */
    public static BackendServer start(int port, String signKey, Path questionsFile) {
        try {
            JsonObject questions = JsonParser.parseString(new String(Files.readAllBytes(
                    questionsFile != null ? questionsFile : findQuestions()), StandardCharsets.UTF_8)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            Routes routes = new Routes(signKey == null ? "dev-sign-key" : signKey, base, questions);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            });
            BackendServer server = new BackendServer(http, pool, routes);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to this number (login or bind), or null. */
    public String lastSmsCode(String number) {
        return routes.lastSmsCode(number);
    }

    /** Makes a newer release of the app the one checkVersion offers (with its package under /files/). */
    public void publishRelease(int verCode, String feature) {
        routes.publishRelease(verCode, feature);
    }

    /** Moves the stand-in's clock on, as the device's clock moves on in a test. */
    public void passTime(long seconds) {
        Routes.clockShift += seconds;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String key = args.length > 1 ? args[1] : "dev-sign-key";
        BackendServer s = start(port, key);
        s.routes.echoSms = true;
        System.out.println("stand-in backend on http://127.0.0.1:" + s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    /** stubs/server/questions.json: system property stubserver.questions, else searched upwards from
     *  the working directory and from where this class was loaded (e.g. target/test-classes). */
    static Path findQuestions() throws IOException {
        String prop = System.getProperty("stubserver.questions");
        if (prop != null) return Paths.get(prop);
        Path[] starts = {Paths.get("").toAbsolutePath(), null};
        try {
            starts[1] = Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception ignored) { /* no code source */ }
        for (Path start : starts) {
            for (Path p = start; p != null; p = p.getParent()) {
                Path f = p.resolve("stubs" + File.separator + "server" + File.separator + "questions.json");
                if (Files.isRegularFile(f)) return f;
            }
        }
        throw new IOException("stubs/server/questions.json not found (set -Dstubserver.questions=<file>)");
    }

    // ---- HTTP ------------------------------------------------------------------------------

    /** One parsed call: the path after the version segment, query + form fields, token, file part. */
    static final class Req {
        String method = "GET", path = "", token = "";
        final Map<String, String> p = new HashMap<>();
        byte[] file;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith("/files/")) {
                byte[] img = routes.file(raw.substring(7));
                if (img == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    send(ex, img);
                }
                return;
            }
            if (raw.startsWith("/web/")) {
                String html = Routes.page(raw.substring(5));
                if (html == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    send(ex, html.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = stripVersion(raw);
            String tok = ex.getRequestHeaders().getFirst("Token");
            r.token = tok == null ? "" : tok.trim();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, ctype, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            JsonObject env = new JsonObject();
            JsonElement data = JsonNull.INSTANCE;
            int code = 200;
            String msg = "";
            try {
                JsonElement d = routes.dispatch(r);
                if (d != null) data = d;
            } catch (ApiError e) {
                code = e.code;
                msg = e.getMessage();
            } catch (RuntimeException e) {
                code = 500;
                msg = "服务器内部错误: " + e;
            }
            env.addProperty("code", code);
            env.addProperty("msg", msg);
            env.addProperty("time", System.currentTimeMillis() / 1000);
            env.add("data", data);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** "/1.0.0//home/playcount" -> "home/playcount": drops everything up to the version segment. */
    static String stripVersion(String raw) {
        String[] seg = raw.split("/");
        StringBuilder out = new StringBuilder();
        boolean found = false;
        for (String s : seg) {
            if (!found && VERSION.matcher(s).matches()) {
                found = true;
                out.setLength(0);
                continue;
            }
            if (!s.isEmpty()) out.append(out.length() > 0 ? "/" : "").append(s);
        }
        return out.toString();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // labels are sent raw, so a stray '%' is kept as it is
        }
    }

    private static void parseMultipart(byte[] body, String ctype, Req r) {
        int b = ctype.indexOf("boundary=");
        if (b < 0) return;
        String boundary = ctype.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.file = bytes;
                r.p.put(m.group(1), "(file)");
            } else {
                r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- small helpers shared with Routes ----------------------------------------------------

    /** A JSON object from key/value pairs; values go through Gson (JsonElement kept as is). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
