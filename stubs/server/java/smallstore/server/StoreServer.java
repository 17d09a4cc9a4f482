// Replacement of the app's backend for tests; start: java -cp <gson jar>:<classes> smallstore.server.StoreServer [port]
package smallstore.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** The frame: HTTP, routing, envelope, sessions, uploads and the files it serves. */
public class StoreServer {
    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A failed call: the envelope gets this state and text. */
    static class Fail extends RuntimeException {
        final int state;

        Fail(String msg) {
            this(1, msg);
        }

        Fail(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    /** One call: its body, its query, its session. */
    static class Req {
        final Db db;
        final JsonObject b;
        final Map<String, String> q;
        final byte[] raw;
        final String contentType;
        final String base;
        final JsonObject top = new JsonObject();

        Req(Db db, JsonObject b, Map<String, String> q, byte[] raw, String contentType, String base) {
            this.db = db;
            this.b = b;
            this.q = q;
            this.raw = raw;
            this.contentType = contentType;
            this.base = base;
        }

        String sid() {
            return q.get("sid");
        }

        Long sessionUid() {
            return sid() == null ? null : db.sessions.get(sid());
        }

        long uid() {
            Long u = sessionUid();
            if (u == null || db.user(u) == null) {
                throw new Fail(2, "请先登录");
            }
            return u;
        }

        /** The store of the session user (the company it owns). */
        JsonObject co() {
            JsonObject c = db.company(uid());
            if (c == null) {
                throw new Fail("店铺不存在");
            }
            return c;
        }

        long cu() {
            return Db.l(co(), "uid");
        }

        /** The bytes and file name of a multipart part. */
        Object[] part(String name) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
            if (!m.find()) {
                throw new Fail("上传格式错误");
            }
            byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, Arrays.copyOfRange(delim, 2, delim.length), 0);
            while (pos >= 0) {
                int start = pos + delim.length - 2;
                int hEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = hEnd < 0 ? -1 : indexOf(raw, delim, hEnd + 4);
                if (next < 0) {
                    break;
                }
                String headers = new String(raw, start, hEnd - start, StandardCharsets.UTF_8);
                Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (n.find() && n.group(1).equals(name)) {
                    return new Object[]{f.find() ? f.group(1) : "file", Arrays.copyOfRange(raw, hEnd + 4, next)};
                }
                pos = next + 2;
            }
            throw new Fail("没有上传文件");
        }

        /** Keeps an uploaded part and answers its URL. */
        String store(String part) {
            Object[] p = part(part);
            String fname = (String) p[0];
            int dot = fname.lastIndexOf('.');
            String name = Db.token() + (dot >= 0 ? fname.substring(dot).toLowerCase() : ".jpg");
            db.files.put(name, (byte[]) p[1]);
            return base + "/files/" + name;
        }
    }

    private final Db db;
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private int port;

    public StoreServer() {
        try {
            String prop = System.getProperty("smallstore.seed");
            Path seed = prop != null ? Paths.get(prop) : Paths.get("stubs/server/seed.json");
            db = new Db(seed);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
        new UserApi(db).routes(routes);
        new CompanyApi(db).routes(routes);
        new GoodsApi(db).routes(routes);
        new ActivityApi(db).routes(routes);
        new OrderApi(db).routes(routes);
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        this.port = server.getAddress().getPort();
        db.setBase(baseUrl());
        server.createContext("/", this::handle);
        server.start();
        return this.port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/server";
    }

    public String lastCode(String mobile) {
        synchronized (db) {
            return db.lastCodes.get(mobile);
        }
    }

    /** Everything the server holds (users, companies, products, orders ...). */
    public JsonObject state() {
        return db.root;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) {
        StoreServer s = new StoreServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/server/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = path.substring("/server".length());
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            if ("null".equals(q.get("sid")) || "".equals(q.get("sid"))) {
                q.remove("sid");
            }
            byte[] raw = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && serveFile(ex, path, q)) {
                return;
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = new JsonObject();
            if (ct == null || !ct.startsWith("multipart/")) {
                try {
                    JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        body = e.getAsJsonObject();
                    }
                } catch (Exception ignored) {
                    // an empty or non-JSON body counts as {}
                }
            }
            JsonObject env = new JsonObject();
            Api api = routes.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            Req r = new Req(db, body, q, raw, ct, baseUrl());
            try {
                if (api == null) {
                    throw new Fail(404, "接口不存在");
                }
                Object data;
                synchronized (db) {
                    data = api.call(r);
                }
                env.addProperty("state", 0);
                env.add("errormsg", JsonNull.INSTANCE);
                r.top.entrySet().forEach(en -> env.add(en.getKey(), en.getValue()));
                env.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data
                        : data instanceof Number ? new JsonPrimitive((Number) data) : new JsonPrimitive(data.toString()));
            } catch (Fail f) {
                env.addProperty("state", f.state);
                env.addProperty("errormsg", f.getMessage());
            }
            System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + env.get("state"));
            send(ex, 200, "application/json;charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                JsonObject env = new JsonObject();
                env.addProperty("state", 500);
                env.addProperty("errormsg", "服务器错误");
                send(ex, 200, "application/json;charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    /** GET of uploaded files, of the generated placeholder images and of product detail pages. */
    private boolean serveFile(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if (path.startsWith("/files/")) {
            byte[] b;
            synchronized (db) {
                b = db.files.get(path.substring(7));
            }
            if (b == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                String n = path.toLowerCase();
                send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                        : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", b);
            }
            return true;
        }
        if (path.startsWith("/img/")) {
            byte[] b;
            synchronized (images) {
                b = images.computeIfAbsent(path, StoreServer::png);
            }
            send(ex, 200, "image/png", b);
            return true;
        }
        if (path.equals("/product/detail")) {
            String html;
            synchronized (db) {
                JsonObject p = db.find("products", "id", q.get("id"));
                html = "<html><head><meta charset=\"utf-8\"></head><body>" + (p == null ? "商品不存在"
                        : "<h3>" + Db.s(p, "title") + "</h3>" + (Db.s(p, "detail") == null ? "" : Db.s(p, "detail")))
                        + "</body></html>";
            }
            send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (a[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A 96x96 placeholder PNG, its colour taken from the name, with a lighter square in the middle. */
    static byte[] png(String name) {
        int w = 96, h = 96, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean in = x > 24 && x < 72 && y > 24 && y < 72;
                int c = in ? rgb + 0x303030 : rgb;
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw.toByteArray());
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) {
            z.write(buf, 0, def.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }
}
