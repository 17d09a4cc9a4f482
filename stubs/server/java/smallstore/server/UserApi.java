// Replacement of the app's backend for tests; start: java -cp <gson jar>:<classes> smallstore.server.StoreServer [port]
package smallstore.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import smallstore.server.StoreServer.Api;
import smallstore.server.StoreServer.Fail;
import smallstore.server.StoreServer.Req;

import java.util.List;
import java.util.Map;

import static smallstore.server.Db.*;

/** Users, login, verification codes, uploads, feedback, app versions, posters and feeds. */
class UserApi {
    private static final String SALT = "gsdef";
    private final Db db;

    UserApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("/user/login", this::login);
        m.put("/user/getcode", this::getcode);
        m.put("/user/register", this::register);
        m.put("/user/confirmcode", this::confirmcode);
        m.put("/user/chanagepassword", this::chanagepassword);
        m.put("/user/changepwd", this::changepwd);
        m.put("/user/thirdlogin", this::thirdlogin);
        m.put("/user/load", r -> {
            long uid = l(r.b, "uid");
            JsonObject u = db.user(uid == 0 ? r.uid() : uid);
            return u == null ? null : profile(u);
        });
        m.put("/user/update", this::update);
        m.put("/user/delete", this::delete);
        m.put("/upload/file", r -> r.store("file"));
        m.put("/upload/files/avatar", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("photo", r.store("files"));
            JsonArray a = new JsonArray();
            a.add(p);
            return a;
        });
        m.put("/user/updatetopic", r -> {
            JsonObject u = db.user(r.uid());
            String url = r.store("files");
            u.addProperty("topicPic", url);
            if (db.company(r.uid()) != null) {
                db.company(r.uid()).addProperty("banner", url);
            }
            JsonObject o = new JsonObject();
            o.addProperty("topicPic", url);
            return o;
        });
        m.put("/feedback/save", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("id", db.nextId("feedback", "id"));
            f.addProperty("uid", r.sessionUid() == null ? 0 : r.sessionUid());
            f.addProperty("type", i(r.b, "type"));
            f.addProperty("content", s(r.b, "content"));
            f.addProperty("created", now());
            db.add("feedback", f);
            return null;
        });
        m.put("/appversion/update", r -> {
            JsonObject best = null;
            for (JsonObject v : db.where("appVersions", v -> s(v, "platform").equals(s(r.b, "platform")))) {
                if (best == null || compareVersion(s(v, "version"), s(best, "version")) > 0) {
                    best = v;
                }
            }
            return best;
        });
        m.put("/poster/categorys", r -> db.arr("posterCategories"));
        m.put("/poster/list", r -> {
            long cat = l(r.b, "categoryid");
            List<JsonObject> l = db.where("posters", p -> l(p, "categoryid") == cat);
            JsonArray a = new JsonArray();
            for (JsonObject p : page(l, r.b)) {
                JsonObject o = new JsonObject();
                copy(p, o, "id", "title", "url");
                a.add(o);
            }
            return a;
        });
        m.put("/poster/load", r -> {
            JsonObject p = db.find("posters", "id", s(r.b, "posterid"));
            if (p == null) {
                throw new Fail("海报不存在");
            }
            return s(p, "image");
        });
        m.put("/company/feed/list", r -> toArray(page(db.all("feeds"), r.b)));
    }

    /** The user as the app keeps it: no password hash, no login ids. */
    static JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        for (String k : new String[]{"passwordHash", "wxOpenid", "wxUnionid", "deleted"}) {
            p.remove(k);
        }
        return p;
    }

    private Object login(Req r) {
        String name = s(r.b, "username");
        String pwd = s(r.b, "password");
        JsonObject u = db.find("users", "username", name);
        if (empty(name) || u == null || i(u, "deleted") == 1 || pwd == null || !pwd.equalsIgnoreCase(s(u, "passwordHash"))) {
            throw new Fail("用户名或密码错误");
        }
        return session(r, u);
    }

    private Object session(Req r, JsonObject u) {
        String token = token();
        db.sessions.put(token, l(u, "uid"));
        r.top.addProperty("token", token);
        return profile(u);
    }

    private Object getcode(Req r) {
        String mobile = s(r.b, "mobile");
        String type = s(r.b, "type") == null ? "register" : s(r.b, "type");
        if (empty(mobile) || !mobile.trim().matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        JsonObject owner = db.find("users", "username", mobile);
        boolean taken = owner != null && i(owner, "deleted") == 0;
        if (type.equals("register") && taken) {
            throw new Fail("该手机号已注册");
        }
        if (type.equals("forgetpassword") && !taken) {
            throw new Fail("该手机号未注册");
        }
        JsonObject v = new JsonObject();
        v.addProperty("token", token());
        v.addProperty("mobile", mobile);
        v.addProperty("type", type);
        v.addProperty("code", code());
        v.addProperty("uid", r.sessionUid() == null ? 0 : r.sessionUid());
        v.addProperty("confirmed", false);
        v.addProperty("expires", System.currentTimeMillis() + 30 * 60 * 1000L);
        db.add("validations", v);
        db.lastCodes.put(mobile, s(v, "code"));
        System.out.println("[server] verification code for " + mobile + ": " + s(v, "code"));
        JsonObject o = new JsonObject();
        o.addProperty("token", s(v, "token"));
        return o;
    }

    private JsonObject validation(String token, String code) {
        JsonObject v = db.find("validations", "token", token);
        if (v == null || l(v, "expires") < System.currentTimeMillis()) {
            throw new Fail("验证码已失效，请重新获取");
        }
        if (code != null && !code.trim().equals(s(v, "code"))) {
            throw new Fail("验证码错误");
        }
        return v;
    }

    private Object register(Req r) {
        JsonObject v = validation(r.sid(), s(r.b, "code") == null ? "" : s(r.b, "code"));
        String name = s(r.b, "username");
        if (!s(v, "mobile").equals(name)) {
            throw new Fail("手机号与验证码不一致");
        }
        JsonObject old = db.find("users", "username", name);
        if (old != null && i(old, "deleted") == 0) {
            throw new Fail("该手机号已注册");
        }
        if (empty(s(r.b, "password"))) {
            throw new Fail("请输入密码");
        }
        JsonObject u = newUser(r.b);
        u.addProperty("username", name);
        u.addProperty("mobile", name);
        u.addProperty("passwordHash", md5(s(r.b, "password") + SALT));
        u.addProperty("checked", 1);
        db.remove("validations", v);
        db.sessions.put(r.sid(), l(u, "uid"));
        return profile(u);
    }

    private JsonObject newUser(JsonObject b) {
        JsonObject u = new JsonObject();
        long uid = db.nextId("users", "uid");
        u.addProperty("uid", uid);
        u.addProperty("platform", s(b, "platform"));
        u.addProperty("nickname", "");
        u.addProperty("avatar", "");
        u.addProperty("sex", 0);
        u.addProperty("role", 1);
        u.addProperty("memlv", 0);
        u.addProperty("profit", 0);
        u.addProperty("created", now());
        db.add("users", u);
        db.createStore(uid);
        return u;
    }

    private Object confirmcode(Req r) {
        JsonObject v = validation(r.sid(), s(r.b, "code") == null ? "" : s(r.b, "code"));
        v.addProperty("confirmed", true);
        if ("bind".equals(s(v, "type"))) {
            JsonObject u = db.user(l(v, "uid"));
            if (u == null) {
                throw new Fail(2, "请先登录");
            }
            u.addProperty("mobile", s(v, "mobile"));
            u.addProperty("checked", 1);
            if (s(u, "username") == null) {
                u.addProperty("username", s(v, "mobile"));
            }
        }
        return null;
    }

    private Object chanagepassword(Req r) {
        JsonObject v = validation(s(r.b, "token"), null);
        if (!v.get("confirmed").getAsBoolean()) {
            throw new Fail("请先验证手机号");
        }
        JsonObject u = db.find("users", "username", s(v, "mobile"));
        if (u == null || i(u, "deleted") == 1 || empty(s(r.b, "password"))) {
            throw new Fail("该手机号未注册");
        }
        u.addProperty("passwordHash", s(r.b, "password"));
        db.remove("validations", v);
        return null;
    }

    private Object changepwd(Req r) {
        JsonObject u = db.user(r.uid());
        String old = s(r.b, "password");
        if (old == null || !old.equalsIgnoreCase(s(u, "passwordHash"))) {
            throw new Fail("原密码错误");
        }
        if (empty(s(r.b, "newpassword"))) {
            throw new Fail("请输入新密码");
        }
        u.addProperty("passwordHash", s(r.b, "newpassword"));
        return null;
    }

    private Object thirdlogin(Req r) {
        String openid = s(r.b, "token");
        String unionid = s(r.b, "usid");
        if (empty(openid) && empty(unionid)) {
            throw new Fail("微信授权失败");
        }
        JsonObject u = empty(unionid) ? null : db.find("users", "wxUnionid", unionid);
        if (u == null && !empty(openid)) {
            u = db.find("users", "wxOpenid", openid);
        }
        if (u == null || i(u, "deleted") == 1) {
            u = newUser(r.b);
            u.addProperty("platform", "weixin");
            copy(r.b, u, "nickname", "avatar");
            u.addProperty("wxOpenid", openid);
            u.addProperty("wxUnionid", unionid);
            u.addProperty("checked", 0);
        }
        return session(r, u);
    }

    private Object update(Req r) {
        JsonObject u = db.user(r.uid());
        for (String k : new String[]{"nickname", "avatar", "mobile", "address", "city", "topicPic", "headPic"}) {
            if (has(r.b, k)) {
                u.addProperty(k, s(r.b, k));
            }
        }
        int sex = i(r.b, "sex");
        if (sex == 1 || sex == 2) {
            u.addProperty("sex", sex);
        }
        JsonObject c = db.company(l(u, "uid"));
        if (has(r.b, "topicPic") && c != null) {
            c.addProperty("banner", s(r.b, "topicPic"));
        }
        return profile(u);
    }

    private Object delete(Req r) {
        long uid = r.uid();
        JsonObject u = db.user(uid);
        u.addProperty("deleted", 1);
        u.remove("username");
        u.remove("wxOpenid");
        u.remove("wxUnionid");
        db.sessions.values().removeIf(v -> v == uid);
        for (String coll : STORE_COLLS) {
            for (JsonObject o : db.all(coll)) {
                if (l(o, coll.equals("companies") ? "uid" : "companyUid") == uid) {
                    db.remove(coll, o);
                }
            }
        }
        return null;
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? Integer.parseInt(x[k].replaceAll("\\D", "0")) : 0;
            int q = k < y.length ? Integer.parseInt(y[k].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
