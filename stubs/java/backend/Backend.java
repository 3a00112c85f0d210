/*
 * Stands in for the app's backend server (the /etxcweb/etweb and /web roots on the placeholder hosts).
 * An in-memory HTTP server on the JDK's com.sun.net.httpserver: the app reaches it through the JVM
 * properties http.proxyHost/http.proxyPort, so it gets absolute-form URIs and routes by path only.
 * This file holds the server, the router, request parsing, sessions, the seed and the drawn images;
 * Api.java holds the handlers, grouped by controller.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves a whole fake API from memory. start binds to loopback, registers Api's routes on first
 * use, and reloads seed.json into tables of string records, drawing a placeholder image for each
 * ".//Uploads/" path the records mention. Each request runs under one lock: the known roots are
 * stripped from the path, and upload paths are answered from the in-memory files. Otherwise query,
 * form or multipart parameters are merged, the first two path segments pick the route, and later
 * segments become key/value parameters. Session routes need the client address to map to an
 * account, or they answer code -1; a non-null handler result is sent as JSON.
 */
public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RND = new Random();
    /** Guards the data: handlers and reset run under it. */
    private static final Object LOCK = new Object();
    private static final Object LIFE = new Object();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static byte[] agreementJpg;
    private static byte[] placeholderPng;

    /** Tables of flat string records, by name (accounts, offers, classes, students, ...). */
    static Map<String, List<Map<String, String>>> db;
    /** Regions as the seed holds them: provinces, their cities and districts. */
    static JsonArray regions;
    /** Stored files by path below the root ("/Uploads/head/20170501/1001.png"). */
    static Map<String, byte[]> files;
    /** Client address -> account id. */
    static Map<String, String> sessions;
    static int nextId;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean session;
        final Handler handler;

        Route(boolean session, Handler handler) {
            this.session = session;
            this.handler = handler;
        }
    }

    /** One request: its parameters (query, body and path key/value pairs), first file part, account. */
    static final class Req {
        final HttpExchange ex;
        final String client;
        final String method;
        final Map<String, String> p = new HashMap<>();
        String action = "";
        byte[] file;
        String fileName = "";
        Map<String, String> me;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.client = ex.getRemoteAddress().getAddress().getHostAddress();
            this.method = ex.getRequestMethod();
        }

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int page() {
            return Math.max(1, num(p("p")));
        }
    }

    private Backend() {
    }

    static void on(boolean session, Handler h, String... keys) {
        for (String k : keys) {
            ROUTES.put(k.toLowerCase(), new Route(session, h));
        }
    }

    public static int start(int port) {
        synchronized (LIFE) {
            stop();
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            synchronized (LOCK) {
                if (ROUTES.isEmpty()) {
                    Api.routes();
                }
                reset();
            }
            agreement();
            server.createContext("/", Backend::serve);
            server.start();
            return server.getAddress().getPort();
        }
    }

    /** Stops serving; not under LOCK, since stopping waits for the handler thread. */
    public static void stop() {
        synchronized (LIFE) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
        }
    }

    /** Drops all state and loads the seed again. */
    public static void reset() {
        synchronized (LOCK) {
            db = new HashMap<>();
            files = new HashMap<>();
            sessions = new HashMap<>();
            nextId = 1000;
            JsonObject seed;
            try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
                seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            regions = seed.getAsJsonArray("regions");
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (!e.getKey().equals("regions")) {
                    List<Map<String, String>> rows = t(e.getKey());
                    for (JsonElement row : e.getValue().getAsJsonArray()) {
                        rows.add(strings(row.getAsJsonObject()));
                    }
                }
            }
            // the images seed records point at are drawn here, not shipped
            for (List<Map<String, String>> rows : db.values()) {
                for (Map<String, String> row : rows) {
                    for (String v : row.values()) {
                        for (String item : v.split(",")) {
                            if (item.startsWith(".//Uploads/")) {
                                files.put(item.substring(2), placeholder());
                            }
                        }
                    }
                }
            }
        }
    }

    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The last code the SMS gateway sent to this phone (what its owner reads on it), or null. */
    public static String sms(String phone) {
        synchronized (LOCK) {
            Map<String, String> m = find("sms", x -> phone.equals(x.get("phone")));
            return m == null ? null : m.get("code");
        }
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(port);
    }

    // ---- dispatch ----

    private static void serve(HttpExchange ex) {
        try {
            synchronized (LOCK) {
                Req r = new Req(ex);
                try {
                    dispatch(r);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    json(r, res("0", "请求参数错误"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void dispatch(Req r) throws Exception {
        String rawPath = r.ex.getRequestURI().getRawPath(); // segments are decoded after the split
        String path = stripRoots(rawPath == null ? "" : rawPath);
        if (path.startsWith("/Uploads/")) {
            // /etxcweb/etweb/Uploads/.., /web/.., /webroot/..
            byte[] b = files.get(path);
            if (b == null) {
                send(r, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(r, 200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
            }
            return;
        }
        readParams(r);
        if (path.equalsIgnoreCase("/soft/agreement.jpg") || path.equalsIgnoreCase("/soft/etagmt.jpg")) {
            send(r, 200, "image/jpeg", agreement());
            return;
        }
        List<String> s = new ArrayList<>();
        for (String seg : path.split("/")) {
            if (!seg.isEmpty()) {
                s.add(URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"));
            }
        }
        String key = s.isEmpty() ? "" : s.get(0) + "/" + (s.size() > 1 ? s.get(1) : "index");
        r.action = s.size() > 1 ? s.get(1).toLowerCase() : "index";
        for (int i = 2; i + 1 < s.size(); i += 2) {
            r.p.put(s.get(i), s.get(i + 1));
        }
        Route route = ROUTES.get(key.toLowerCase());
        if (route == null) {
            send(r, 404, "application/json; charset=utf-8",
                    GSON.toJson(res("0", "接口不存在")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (route.session) {
            String id = sessions.get(r.client);
            r.me = id == null ? null : find("accounts", a -> id.equals(a.get("id")));
            if (r.me == null) {
                json(r, res("-1", "请重新登录"));
                return;
            }
        }
        Object out = route.handler.handle(r);
        if (out != null) {
            json(r, out);
        }
    }

    private static String stripRoots(String path) {
        for (String root : new String[]{"/etxcweb/etweb", "/webroot", "/web"}) {
            if (path.equals(root) || path.startsWith(root + "/")) {
                return path.substring(root.length());
            }
        }
        return path;
    }

    private static void readParams(Req r) throws IOException {
        form(r, r.ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = r.ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        byte[] body = out.toByteArray();
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
            multipart(r, body, m.group(1));
        } else if (body.length > 0) {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
    }

    private static void form(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.isEmpty()) {
                r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts become parameters; the first part with a filename is the upload, whatever its name. */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            int from = head + 4;
            int to = Math.max(from, next - 2);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                if (r.file == null) {
                    r.file = java.util.Arrays.copyOfRange(body, from, to);
                    r.fileName = fileName;
                }
            } else if (name != null) {
                r.p.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void json(Req r, Object o) throws IOException {
        send(r, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void html(Req r, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
        send(r, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Req r, int status, String type, byte[] b) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        r.ex.getResponseBody().write(b);
    }

    // ---- data helpers ----

    static List<Map<String, String>> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Rows of a table that match, newest (highest id) first. */
    static List<Map<String, String>> list(String table, Predicate<Map<String, String>> f) {
        return t(table).stream().filter(f)
                .sorted(Comparator.comparingInt((Map<String, String> x) -> num(x.get("id"))).reversed())
                .collect(Collectors.toList());
    }

    static Map<String, String> find(String table, Predicate<Map<String, String>> f) {
        List<Map<String, String>> l = list(table, f);
        return l.isEmpty() ? null : l.get(0);
    }

    static Map<String, String> add(String table, Map<String, String> rec) {
        rec.put("id", String.valueOf(nextId++));
        t(table).add(rec);
        return rec;
    }

    static boolean owns(Map<String, String> me, Map<String, String> rec) {
        return me.get("role").equals(rec.get("role")) && me.get("id").equals(rec.get("role_id"));
    }

    /** A copy with the given keys only, "" for the missing ones. */
    static Map<String, String> pick(Map<String, String> rec, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) {
            String v = rec.get(k);
            out.put(k, v == null ? "" : v);
        }
        return out;
    }

    static List<Map<String, String>> pick(List<Map<String, String>> rows, String... keys) {
        return rows.stream().map(x -> pick(x, keys)).collect(Collectors.toList());
    }

    /** Page p (from 1) of the rows, size rows a page. */
    static <T> List<T> page(List<T> rows, int p, int size) {
        int from = (Math.max(1, p) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static Map<String, String> strings(JsonObject o) {
        Map<String, String> out = new LinkedHashMap<>();
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    out.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        return out;
    }

    static Map<String, Object> res(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> res(String code, String message, Object data) {
        Map<String, Object> m = res(code, message);
        m.put("data", data);
        return m;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // ---- images drawn at start ----

    /** Plain placeholder for the seeded image paths: a blue-grey sheet with a lighter disc. */
    static synchronized byte[] placeholder() {
        if (placeholderPng == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x90A4AE));
            g.fillRect(0, 0, 200, 200);
            g.setColor(new Color(0xCFD8DC));
            g.fillOval(50, 50, 100, 100);
            g.dispose();
            placeholderPng = encode(img, "png");
        }
        return placeholderPng;
    }

    /** The agreement template the coach signs on: a white sheet, the title and grey text lines. */
    static synchronized byte[] agreement() {
        if (agreementJpg == null) {
            System.setProperty("java.awt.headless", "true");
            String title = "驾驶培训协议";
            BufferedImage img = new BufferedImage(600, 840, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 600, 840);
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, 30);
            if (font.canDisplayUpTo(title) >= 0) {
                for (String f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
                    if (new Font(f, Font.BOLD, 30).canDisplayUpTo(title) < 0) {
                        font = new Font(f, Font.BOLD, 30);
                        break;
                    }
                }
            }
            g.setFont(font);
            g.setColor(Color.BLACK);
            g.drawString(title, (600 - g.getFontMetrics().stringWidth(title)) / 2, 80);
            g.setColor(new Color(0xBDBDBD));
            for (int i = 0, y = 140; y < 520; i++, y += 32) {
                g.fillRect(50, y, i % 4 == 3 ? 320 : 500, 6);
            }
            g.dispose();
            agreementJpg = encode(img, "jpg");
        }
        return agreementJpg;
    }

    private static byte[] encode(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
