/*
 * Stand-in for the exhibition app's backend, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver with an in-memory store seeded from stubs/server/data.json. It answers the
 * paths the app posts to, as the app reads the replies ({"code":200,"msg":…,"data":…}; 300 with a msg
 * where the app handles a refusal), serves one placeholder PNG for every image URL in its data and a
 * small file for the update download. The handlers live beside this file, one class per area.
 * Run alone: java stubserver.StubServer [port]   (prints its base URL).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One request as the handlers see it: the form fields, uploaded files and the caller. */
    public static class Req {
        public final String path;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String get(String name) {
            String v = form.get(name);
            return v == null ? "" : v.trim();
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public interface Handler {
        JsonElement handle(Req req) throws Exception;
    }

    public static final Gson GSON = new Gson();
    /** An 8x8 grey PNG, the placeholder behind every image URL in the data. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGPYgAMwDC0JAJPFhAGt0rEPAAAAAElFTkSuQmCC");

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    public final Store store;
    public final String base;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(readData(base));
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        CoreApi.register(this);
        HomeApi.register(this);
        ProfileApi.register(this);
        ShopApi.register(this);
        TicketApi.register(this);
        MessageApi.register(this);
        CompanyApi.register(this);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The seed data with "{base}" replaced by this server's URL, so image URLs point here. */
    static JsonObject readData(String base) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                byte[] uploaded = store.uploads.get(path.substring(5));
                send(ex, 200, "image/png", uploaded != null ? uploaded : PNG);
                return;
            }
            if (path.startsWith("/pages/")) {
                send(ex, 200, "text/html;charset=utf-8", ("<html><body><h1>" + path.substring(7)
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/files/")) {
                send(ex, 200, "application/octet-stream", ("update package " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            // a handler on a path that ends in "/" answers the pages under it
            Handler handler = handlers.getOrDefault(path, handlers.get(path.substring(0, path.lastIndexOf('/') + 1)));
            if (handler == null) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = parse(ex, path);
            JsonElement reply;
            synchronized (store) {
                reply = handler.handle(req);
            }
            if (reply.isJsonPrimitive()) { // a page, such as a news article's body, rather than a JSON reply
                send(ex, 200, "text/html;charset=utf-8", reply.getAsString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=utf-8",
                    GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req req = new Req(path);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req.form);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.form);
        }
        return req;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                req.files.put(name, bytes);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- reply helpers shared by the areas ----

    public static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "成功");
        reply.add("data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return reply;
    }

    public static JsonObject fail(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 300);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The page of a list that the request asks for, the first being firstPage (1); one before it is empty. */
    public static JsonArray page(JsonArray all, Req req, int firstPage) {
        int limit = req.getInt("limit", 10);
        int page = req.getInt("page", firstPage) - firstPage;
        JsonArray out = new JsonArray();
        for (int i = page * limit; i >= 0 && i < all.size() && out.size() < limit; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    public static JsonPrimitive str(Object value) {
        return new JsonPrimitive(String.valueOf(value));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.base);
    }
}
