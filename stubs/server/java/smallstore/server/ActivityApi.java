// Replacement of the app's backend for tests; start: java -cp <gson jar>:<classes> smallstore.server.StoreServer [port]
package smallstore.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import smallstore.server.StoreServer.Api;
import smallstore.server.StoreServer.Fail;
import smallstore.server.StoreServer.Req;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static smallstore.server.Db.*;

/** Bargain (kan), new-customer benefit (newyi), spike (miaosha), coupons and raffles. */
class ActivityApi {
    private final Db db;

    ActivityApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        for (String kind : new String[]{"kan", "newyi", "miaosha"}) {
            m.put("/company/" + kind + "/list", r -> {
                List<JsonObject> l = db.where("activities", a -> l(a, "companyUid") == r.cu() && kind.equals(s(a, "kind"))
                        && i(a, "display") == (has(r.b, "display") ? i(r.b, "display") : 1));
                l.sort(Comparator.comparingLong((JsonObject a) -> l(a, "id")).reversed());
                JsonArray out = new JsonArray();
                page(l, r.b).forEach(a -> out.add(row(a, r.base)));
                return out;
            });
            m.put("/company/" + kind + "/display", r -> {
                JsonObject a = act(r, kind);
                if (i(r.b, "display") != -1) {
                    a.addProperty("display", i(r.b, "display"));
                } else if (kind.equals("newyi")) {
                    a.addProperty("display", 1);
                } else {
                    db.remove("activities", a);
                }
                return null;
            });
            m.put("/company/" + kind + "/save", r -> save(r, kind));
        }
        for (String kind : new String[]{"newyi", "miaosha"}) {
            m.put("/activity/" + kind + "/info", r -> {
                JsonObject a = act(r, kind);
                JsonObject o = row(a, r.base);
                JsonObject p = db.find("products", "id", s(a, "productid"));
                o.add("product", p == null ? null : GoodsApi.pub(db, p, r.base));
                return o;
            });
        }
        m.put("/company/coupon/record/list", r -> {
            int tab = i(r.b, "type");
            String now = now();
            List<JsonObject> l = db.where("coupons", c -> l(c, "companyUid") == r.cu() && (endOf(s(c, "endtime")).compareTo(now) < 0 ? -1
                    : i(c, "claimed") >= i(c, "number") ? 1 : 0) == tab);
            l.sort(Comparator.comparingLong((JsonObject c) -> l(c, "id")).reversed());
            JsonObject co = r.co();
            JsonArray out = new JsonArray();
            for (JsonObject c : page(l, r.b)) {
                JsonObject o = c.deepCopy();
                o.remove("companyUid");
                o.addProperty("sharetitle", s(co, "name") + "送你一张优惠券");
                o.addProperty("shareintro", (d(c, "rate") > 0 ? s(c, "rate") + "折" : "面值" + s(c, "facevalue") + "元")
                        + "，满" + s(c, "target") + "元可用");
                o.addProperty("shareurl", "http://shop.example/shop/index?companyid=" + s(co, "uid") + "&couponid=" + s(c, "id"));
                o.add("openShare", openShare("pages/coupon/index?id=" + s(c, "id")));
                out.add(o);
            }
            return out;
        });
        m.put("/company/coupon/record/save", r -> {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(db.nextId("coupons", "id")));
            c.addProperty("companyUid", r.cu());
            c.addProperty("type", i(r.b, "type"));
            c.addProperty("starttime", s(r.b, "starttime"));
            c.addProperty("endtime", s(r.b, "endtime"));
            c.addProperty("number", i(r.b, "number"));
            c.addProperty("facevalue", d(r.b, "facevalue"));
            c.addProperty("target", s(r.b, "target"));
            c.addProperty("rate", d(r.b, "rate"));
            c.addProperty("claimed", 0);
            db.add("coupons", c);
            return null;
        });
        m.put("/company/coupon/record/delete", r -> {
            db.where("coupons", c -> l(c, "companyUid") == r.cu() && s(c, "id").equals(s(r.b, "id")))
                    .forEach(c -> db.remove("coupons", c));
            return null;
        });
        m.put("/raffle/list", r -> {
            List<JsonObject> l = db.where("raffles", x -> l(x, "companyUid") == r.cu() && i(x, "deleted") == i(r.b, "deleted"));
            l.sort(Comparator.comparingLong((JsonObject x) -> l(x, "id")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject x : page(l, r.b)) {
                JsonObject o = x.deepCopy();
                o.remove("companyUid");
                JsonArray imgs = new JsonArray();
                objs(list(x, "prizes")).stream().filter(p -> !empty(s(p, "imgurl"))).forEach(p -> imgs.add(s(p, "imgurl")));
                if (imgs.size() == 0) {
                    imgs.add(r.base + "/img/raffle" + s(x, "id") + ".png");
                }
                o.add("imgurls", imgs);
                o.addProperty("shareimg", r.base + "/img/raffleqr" + s(x, "id") + ".png");
                o.add("openShare", openShare("pages/raffle/index?id=" + s(x, "id")));
                out.add(o);
            }
            return out;
        });
        m.put("/raffle/display", r -> {
            raffle(r, l(r.b, "id")).addProperty("deleted", 1);
            return null;
        });
        m.put("/raffle/save", r -> {
            long id = l(r.b, "id");
            JsonObject x = id == 0 ? new JsonObject() : raffle(r, id);
            if (id == 0) {
                x.addProperty("id", db.nextId("raffles", "id"));
                x.addProperty("companyUid", r.cu());
                db.add("raffles", x);
            }
            x.addProperty("title", s(r.b, "title"));
            x.addProperty("number", i(r.b, "number"));
            x.addProperty("started", s(r.b, "started"));
            x.addProperty("ended", s(r.b, "ended"));
            x.addProperty("price", d(r.b, "price"));
            x.addProperty("deleted", 0);
            JsonArray prizes = new JsonArray();
            for (JsonObject p : objs(list(r.b, "prizes"))) {
                JsonObject o = new JsonObject();
                o.addProperty("pid", l(p, "pid"));
                o.addProperty("title", s(p, "title"));
                o.addProperty("number", i(p, "number"));
                o.addProperty("level", i(p, "level"));
                o.addProperty("imgurl", GoodsApi.first(db.find("products", "id", s(p, "pid"))));
                prizes.add(o);
            }
            x.add("prizes", prizes);
            return null;
        });
        m.put("/raffle/user/get", r -> {
            JsonObject o = raffle(r, l(r.b, "id")).deepCopy();
            o.remove("companyUid");
            return o;
        });
        m.put("/raffle/records", r -> {
            JsonObject x = raffle(r, l(r.b, "raffleid"));
            int level = has(r.b, "level") ? i(r.b, "level") : -1;
            JsonArray out = new JsonArray();
            for (JsonObject rec : page(db.where("raffleRecords", e -> l(e, "raffleid") == l(x, "id")
                    && (level == -1 || i(e, "level") == level)), r.b)) {
                JsonObject o = rec.deepCopy();
                copy(db.find("users", "uid", s(rec, "uid")), o, "nickname", "avatar", "mobile");
                objs(list(x, "prizes")).stream().filter(p -> i(p, "level") == i(rec, "level")).findFirst()
                        .ifPresent(p -> o.addProperty("title", s(p, "title")));
                out.add(o);
            }
            return out;
        });
        m.put("/raffle/recordstate", r -> {
            JsonObject rec = db.find("raffleRecords", "id", s(r.b, "recordid"));
            if (rec == null) {
                throw new Fail("中奖记录不存在");
            }
            raffle(r, l(rec, "raffleid"));
            rec.addProperty("state", i(r.b, "state"));
            return null;
        });
    }

    private JsonObject act(Req r, String kind) {
        JsonObject a = db.owned("activities", r.cu(), "id", l(r.b, "id"), "活动不存在");
        if (!kind.equals(s(a, "kind"))) {
            throw new Fail("活动不存在");
        }
        return a;
    }

    private JsonObject raffle(Req r, long id) {
        return db.owned("raffles", r.cu(), "id", id, "抽奖活动不存在");
    }

    private JsonObject row(JsonObject a, String base) {
        JsonObject o = a.deepCopy();
        o.remove("companyUid");
        o.addProperty("originprice", d(a, "originalprice"));
        o.addProperty("shareurl", base + "/product/detail?id=" + s(a, "productid"));
        o.add("openShare", openShare("pages/" + s(a, "kind") + "/index?id=" + s(a, "id")));
        if (has(a, "endtime")) {
            JsonObject rec = new JsonObject();
            rec.addProperty("endtime", s(a, "endtime"));
            o.add("record", rec);
        }
        return o;
    }

    /** Create (id 0) or change an activity; what is not sent comes from its product. */
    private Object save(Req r, String kind) {
        long id = l(r.b, "id");
        JsonObject p = db.owned("products", r.cu(), "id", l(r.b, "productid"), "请选择商品");
        JsonObject a = id == 0 ? new JsonObject() : act(r, kind);
        if (id == 0) {
            a.addProperty("id", db.nextId("activities", "id"));
            a.addProperty("kind", kind);
            a.addProperty("companyUid", r.cu());
            a.addProperty("display", 1);
            db.add("activities", a);
        }
        a.addProperty("productid", l(p, "id"));
        a.addProperty("title", empty(s(r.b, "title")) ? s(p, "title") : s(r.b, "title"));
        a.addProperty("imgsmall", GoodsApi.first(p));
        a.addProperty("imgindex", empty(s(r.b, "imgindex")) ? GoodsApi.first(p) : s(r.b, "imgindex"));
        a.addProperty("originalprice", has(r.b, "originalprice") ? d(r.b, "originalprice") : d(p, "price"));
        a.addProperty("price", d(r.b, "price"));
        a.addProperty("newprice", has(r.b, "newprice") ? d(r.b, "newprice") : d(r.b, "price"));
        a.addProperty("number", i(r.b, "number"));
        a.addProperty("total", i(r.b, "total"));
        for (String k : new String[]{"starttime", "endtime", "intro", "shareintro"}) {
            a.addProperty(k, s(r.b, k));
        }
        if (empty(s(a, "intro"))) {
            a.addProperty("intro", s(p, "detail"));
        }
        if (has(r.b, "display")) {
            a.addProperty("display", i(r.b, "display"));
        }
        return null;
    }
}
