// Replacement of the app's backend for tests; start: java -cp <gson jar>:<classes> smallstore.server.StoreServer [port]
package smallstore.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The in-memory model: seed constants and collections as JSON, sessions, codes, files. */
class Db {
    static final SecureRandom RND = new SecureRandom();
    static final String[] STORE_COLLS = {"companies", "products", "groupProducts", "activities", "coupons",
            "raffles", "memberLevels", "members", "ledger", "orders", "withdrawals", "serviceTypes"};

    final JsonObject root;
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();

    Db(Path seed) throws Exception {
        String text = new String(Files.readAllBytes(seed), "UTF-8");
        Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, day(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""))));
        }
        m.appendTail(sb);
        root = JsonParser.parseString(sb.toString()).getAsJsonObject();
    }

    /** Puts the server's base in place of "{base}" in every seeded string. */
    void setBase(String base) {
        rebase(root, base);
    }

    private static JsonElement rebase(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(rebase(en.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, rebase(a.get(i), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{base}")) {
            return new JsonPrimitive(e.getAsString().replace("{base}", base));
        }
        return e;
    }

    JsonArray arr(String name) {
        JsonArray a = root.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            root.add(name, a);
        }
        return a;
    }

    List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all(name)) {
            if (p.test(o)) {
                l.add(o);
            }
        }
        return l;
    }

    List<JsonObject> store(String name, long companyUid) {
        return where(name, o -> l(o, "companyUid") == companyUid);
    }

    /** The store's record whose key holds the value, or null. */
    JsonObject owned(String name, long companyUid, String key, long value) {
        for (JsonObject o : all(name)) {
            if (l(o, "companyUid") == companyUid && l(o, key) == value) {
                return o;
            }
        }
        return null;
    }

    /** The store's record whose key holds the value; fails with the text when there is none. */
    JsonObject owned(String name, long companyUid, String key, long value, String missing) {
        JsonObject o = owned(name, companyUid, key, value);
        if (o == null) {
            throw new StoreServer.Fail(missing);
        }
        return o;
    }

    JsonObject find(String name, String key, String value) {
        for (JsonObject o : all(name)) {
            if (value != null && value.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    void add(String name, JsonObject o) {
        arr(name).add(o);
    }

    void remove(String name, JsonObject o) {
        arr(name).remove(o);
    }

    long nextId(String name, String key) {
        Long c = counters.get(name);
        if (c == null) {
            c = 0L;
            for (JsonObject o : all(name)) {
                c = Math.max(c, l(o, key));
            }
            for (String n : name.equals("models") ? new String[]{"products", "groupProducts", "groupTemplates"} : new String[0]) {
                for (JsonObject o : all(n)) {
                    for (JsonObject x : objs(list(o, "models"))) {
                        c = Math.max(c, l(x, "id"));
                    }
                }
            }
        }
        counters.put(name, ++c);
        return c;
    }

    JsonObject user(long uid) {
        JsonObject u = find("users", "uid", String.valueOf(uid));
        return u == null || i(u, "deleted") == 1 ? null : u;
    }

    JsonObject company(long uid) {
        return find("companies", "uid", String.valueOf(uid));
    }

    /** A new owner's store: the company from the defaults and the default member levels. */
    void createStore(long uid) {
        JsonObject c = root.getAsJsonObject("companyDefaults").deepCopy();
        c.addProperty("uid", uid);
        c.addProperty("created", now());
        add("companies", c);
        for (JsonObject lv : all("memberLevelDefaults")) {
            JsonObject n = lv.deepCopy();
            n.addProperty("id", nextId("memberLevels", "id"));
            n.addProperty("companyUid", uid);
            add("memberLevels", n);
        }
    }

    // ---- JSON value helpers (tolerant of numbers sent as strings and of absent keys) ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : p.getAsString();
        }
        return p.getAsString();
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonArray list(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    /** Copies the given keys that are present from one object to another. */
    static void copy(JsonObject from, JsonObject to, String... keys) {
        if (from == null) {
            return;
        }
        for (String k : keys) {
            if (has(from, k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static <T> List<T> page(List<T> l, JsonObject b) {
        int size = has(b, "size") ? Math.max(1, i(b, "size")) : 10;
        int from = (Math.max(1, has(b, "page") ? i(b, "page") : 1) - 1) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static JsonObject openShare(String path) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "");
        o.addProperty("originalid", "");
        o.addProperty("path", path);
        return o;
    }

    // ---- times, tokens, hashes ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** A time string made comparable with now(): a bare date ends at the day's last second. */
    static String endOf(String t) {
        return t == null ? "" : t.length() <= 10 ? t + " 23:59:59" : t;
    }

    static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        return hex(b);
    }

    static String code() {
        return String.format("%06d", RND.nextInt(1000000));
    }

    static String md5(String v) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(v.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
