/*
 * Stand-in for the app's API server (http://api.example and http://test.api.example): a small
 * HTTP server on 127.0.0.1:80 that answers every API path the app calls, with the suffix ".do",
 * from the state in Store. Requests come as a JSON body, query parameters, url-encoded or
 * multipart forms (files file0, file1, ...); the session is the "sessionId" header (or the
 * sessionId/token query parameter). Replies are JSON; failures carry the URL-encoded headers
 * errorCode/errorMsg, -99 for an unknown session. Files it holds are served under /files/, and the
 * plain pages of its files folder (*.html, for app.example and h5.example) at their names.
 * Tests call start() (once per JVM); main() starts it as a program.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A failure answered with the errorCode/errorMsg headers. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final int SESSION_UNKNOWN = -99;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static ApiServer running;

    final Store store;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> secured = new HashMap<>();

    private ApiServer(Store store) {
        this.store = store;
        UserApi.register(this);
        ChatApi.register(this);
        MoreApi.register(this);
    }

    /** Starts the server once per JVM, with the data files of stubs/apiserver (or -Dapiserver.dir). */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                ApiServer s = new ApiServer(new Store(Paths.get(System.getProperty("apiserver.dir", "stubs/apiserver"))));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                http.createContext("/", s::serve);
                http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "apiserver");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                running = s;
            } catch (IOException e) {
                throw new IllegalStateException("API server stand-in cannot start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("API server stand-in listening on http://127.0.0.1:80");
        Thread.currentThread().join();
    }

    public Store store() {
        return store;
    }

    void open(String path, Handler h) {
        open.put(path, h);
    }

    void secured(String path, Handler h) {
        secured.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.endsWith(".html")) {
                byte[] data;
                synchronized (store) {
                    data = store.file(path.substring(path.lastIndexOf('/') + 1));
                }
                send(ex, data == null ? 404 : 200, type(path), data == null ? new byte[0] : data);
                return;
            }
            if (path.endsWith(".do")) {
                path = path.substring(0, path.length() - 3);
            }
            Handler h = open.containsKey(path) ? open.get(path) : secured.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(ex, store);
            Object out;
            try {
                synchronized (store) {
                    if (!open.containsKey(path)) {
                        r.me = store.users.get(store.sessions.get(r.session()));
                        if (r.me == null) {
                            throw new Fail(SESSION_UNKNOWN, "登录已失效，请重新登录");
                        }
                    }
                    out = h.handle(r);
                }
            } catch (Fail f) {
                ex.getResponseHeaders().add("errorCode", String.valueOf(f.code));
                ex.getResponseHeaders().add("errorMsg", URLEncoder.encode(f.getMessage(), "UTF-8"));
                out = map("isSucceed", 0, "msg", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    static Fail fail(String msg) {
        return new Fail(-1, msg);
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = map("isSucceed", 1, "msg", msg);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> no(String msg, Object... kv) {
        Map<String, Object> m = map("isSucceed", 0, "msg", msg);
        m.putAll(map(kv));
        return m;
    }

    /** The page pageNum (from 1) of pageSize items that the request asks for. */
    static <T> List<T> page(Req r, List<T> all) {
        int size = Math.max(1, r.i("pageSize", 20));
        int from = (Math.max(1, r.i("pageNum", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** One request: its parameters from the query, the JSON body and the form, and its files. */
    static final class Req {
        final Store st;
        final String host;
        final Map<String, String> q = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final HttpExchange ex;
        JsonObject body = new JsonObject();
        Store.User me;

        Req(HttpExchange ex, Store st) throws IOException {
            this.ex = ex;
            this.st = st;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "api.example" : h;
            form(ex.getRequestURI().getRawQuery());
            byte[] data;
            try (InputStream in = ex.getRequestBody()) {
                data = in.readAllBytes();
            }
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(data, StandardCharsets.UTF_8).trim();
            if (ct.startsWith("multipart/")) {
                multipart(data, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (text.startsWith("{")) {
                body = JsonParser.parseString(text).getAsJsonObject();
            } else if (!text.isEmpty()) {
                form(text);
            }
        }

        private void form(String s) {
            if (s == null) {
                return;
            }
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

        private void multipart(byte[] b, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(b, delim, 0);
            while (pos >= 0 && pos + delim.length + 2 <= b.length && b[pos + delim.length] != '-') {
                int start = pos + delim.length + 2;
                int next = indexOf(b, delim, start);
                int headEnd = indexOf(b, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    return;
                }
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] part = Arrays.copyOfRange(b, headEnd + 4, next - 2);
                Matcher m = NAME.matcher(head);
                if (m.find()) {
                    if (head.contains("filename=")) {
                        files.put(m.group(1), part);
                    } else {
                        q.put(m.group(1), new String(part, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] b, byte[] what, int from) {
            outer:
            for (int i = from; i <= b.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (b[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        String session() {
            String s = ex.getRequestHeaders().getFirst("sessionId");
            if (s == null || s.isEmpty()) {
                s = q.containsKey("sessionId") ? q.get("sessionId") : q.get("token");
            }
            return s;
        }

        /** A parameter as text, or null. */
        String s(String k) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return q.get(k);
        }

        /** A parameter that must be there. */
        String need(String k, String msg) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) {
                throw fail(msg);
            }
            return v.trim();
        }

        int i(String k, int def) {
            String v = s(k);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A JSON object parameter (also sent as JSON text in a form field), or null. */
        JsonObject o(String k) {
            JsonElement e = body.get(k);
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
            try {
                return JsonParser.parseString(s(k)).getAsJsonObject();
            } catch (RuntimeException x) {
                return null;
            }
        }

        /** A JSON array parameter as texts, or null when absent. */
        List<String> list(String k) {
            JsonElement e = body.get(k);
            if (e == null || !e.isJsonArray()) {
                return null;
            }
            List<String> out = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
            return out;
        }

        /** The absolute URL of a path this server serves, on the host the request came to. */
        String url(String path) {
            return path == null || path.isEmpty() || path.startsWith("http") ? path : "http://" + host + path;
        }

        Store.User user(String id) {
            Store.User u = id == null ? null : st.users.get(id);
            if (u == null) {
                throw fail("用户不存在");
            }
            return u;
        }

        Store.User other(String key) {
            return user(s(key));
        }
    }
}
