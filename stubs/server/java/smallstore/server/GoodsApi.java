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

/** Products, categories, product templates and group-buy products. */
class GoodsApi {
    private static final String[] PRICES = {"price", "marketprice", "memberprice", "retailrate", "retailrate1", "chonglebaorate"};
    private final Db db;

    GoodsApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("/company/product/list", r -> {
            int display = has(r.b, "display") ? i(r.b, "display") : 1;
            JsonArray a = new JsonArray();
            for (JsonObject p : page(search(r, display), r.b)) {
                a.add(row(p, r.base));
            }
            return a;
        });
        m.put("/company/product/load", r -> {
            JsonObject p = own(r, l(r.b, "pid"));
            JsonObject o = new JsonObject();
            copy(p, o, "title", "unit", "discount", "detail", "stock", "display", "imgurls", "models");
            copy(p, o, PRICES);
            JsonArray menus = new JsonArray();
            for (com.google.gson.JsonElement id : list(p, "menuids")) {
                JsonObject mo = new JsonObject();
                mo.add("id", id);
                menus.add(mo);
            }
            o.add("menus", menus);
            return o;
        });
        m.put("/company/product/save", this::save);
        m.put("/company/product/display", r -> {
            JsonObject p = own(r, l(r.b, "productid"));
            if (i(r.b, "display") == -1) {
                db.remove("products", p);
            } else {
                p.addProperty("display", i(r.b, "display"));
            }
            return null;
        });
        m.put("/company/product/menus", r -> db.arr("productMenus"));
        m.put("/company/product/templates", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : page(search(r, 1), r.b)) {
                JsonObject o = new JsonObject();
                o.addProperty("productid", l(p, "id"));
                o.addProperty("total", 0);
                o.addProperty("imgsmall", first(p));
                copy(p, o, "title", "price", "marketprice");
                a.add(o);
            }
            return a;
        });
        m.put("/product/load", r -> {
            JsonObject p = db.find("products", "id", s(r.b, "productid"));
            if (p == null) {
                throw new Fail("商品不存在");
            }
            return pub(db, p, r.base);
        });
        m.put("/company/group/templates", r -> {
            String key = s(r.b, "key");
            return toArray(page(db.where("groupTemplates", t -> empty(key) || s(t, "title").contains(key.trim())), r.b));
        });
        m.put("/company/group/product/list", r -> {
            JsonArray a = new JsonArray();
            List<JsonObject> l = db.where("groupProducts", g -> l(g, "companyUid") == r.cu() && i(g, "deleted") == i(r.b, "deleted"));
            l.sort(Comparator.comparingLong((JsonObject g) -> l(g, "gpid")).reversed());
            for (JsonObject g : page(l, r.b)) {
                a.add(group(g, r.base));
            }
            return a;
        });
        m.put("/company/group/product/save", this::saveGroup);
        m.put("/company/group/product/delete", r -> {
            JsonObject g = db.owned("groupProducts", r.cu(), "gpid", l(r.b, "id"), "团购不存在");
            if (i(r.b, "deleted") == 0) {
                g.addProperty("deleted", 1);
            } else {
                db.remove("groupProducts", g);
            }
            return null;
        });
        m.put("/company/group/product/model/delete", r -> {
            for (JsonObject g : db.where("groupProducts", x -> l(x, "companyUid") == r.cu() && l(x, "productid") == l(r.b, "pid"))) {
                JsonArray keep = new JsonArray();
                objs(list(g, "models")).stream().filter(x -> l(x, "id") != l(r.b, "id")).forEach(keep::add);
                g.add("models", keep);
            }
            return null;
        });
        m.put("/groupbuyproduct/loadgbuy", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject gb : db.where("groupBuys", x -> l(x, "gpid") == l(r.b, "gbproductid"))) {
                JsonObject o = gb.deepCopy();
                JsonObject u = db.find("users", "uid", s(gb, "leaderUid"));
                copy(u, o, "nickname", "avatar");
                o.addProperty("joined", list(gb, "memberBuyids").size());
                a.add(o);
            }
            return a;
        });
    }

    private List<JsonObject> search(Req r, int display) {
        String key = s(r.b, "key");
        List<JsonObject> l = db.where("products", p -> l(p, "companyUid") == r.cu() && i(p, "display") == display
                && (empty(key) || s(p, "title").contains(key.trim())));
        l.sort(Comparator.comparingLong((JsonObject p) -> l(p, "id")).reversed());
        return l;
    }

    private JsonObject own(Req r, long id) {
        return db.owned("products", r.cu(), "id", id, "商品不存在");
    }

    static String first(JsonObject p) {
        JsonArray a = list(p, "imgurls");
        return a.size() == 0 ? null : a.get(0).getAsString();
    }

    static String detailUrl(JsonObject p, String base) {
        return base + "/product/detail?id=" + s(p, "id");
    }

    /** Units of the product in paid orders. */
    static int sold(Db db, long id) {
        int n = 0;
        for (JsonObject o : db.where("orders", x -> i(x, "state") >= 1 && i(x, "state") <= 3)) {
            for (JsonObject b : objs(list(o, "buyInfors"))) {
                n += l(b, "productid") == id ? i(b, "number") : 0;
            }
        }
        return n;
    }

    private JsonObject row(JsonObject p, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("productid", l(p, "id"));
        o.addProperty("product", s(p, "title"));
        o.addProperty("imgsmall", first(p));
        o.addProperty("imgurl", first(p));
        copy(p, o, "title", "detail", "price", "marketprice", "createdtime", "discount", "type", "imgurls");
        o.addProperty("count", sold(db, l(p, "id")));
        o.addProperty("shareurl", detailUrl(p, base));
        o.addProperty("detailurl", detailUrl(p, base));
        o.addProperty("detailurl2", detailUrl(p, base));
        o.add("openShare", openShare("pages/goods/detail?id=" + s(p, "id")));
        JsonArray models = new JsonArray();
        for (JsonObject x : objs(list(p, "models"))) {
            JsonObject mo = new JsonObject();
            copy(x, mo, "id", "title", "price", "marketprice", "stock", "imgurl");
            mo.addProperty("pid", l(p, "id"));
            models.add(mo);
        }
        o.add("models", models);
        return o;
    }

    /** The product as a customer sees it (/product/load, the benefit detail). */
    static JsonObject pub(Db db, JsonObject p, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("productid", l(p, "id"));
        o.addProperty("product", s(p, "title"));
        o.addProperty("count", sold(db, l(p, "id")));
        o.addProperty("sumNum", 1);
        o.addProperty("imgsmall", first(p));
        o.addProperty("imgurl", first(p));
        o.add("imgurls", list(p, "imgurls").deepCopy());
        copy(p, o, "price", "marketprice", "memberprice", "type", "unit");
        o.addProperty("detailurl", detailUrl(p, base));
        o.addProperty("detailurl2", detailUrl(p, base));
        o.add("openShare", openShare("pages/goods/detail?id=" + s(p, "id")));
        copy(p, o, "video");
        JsonArray models = new JsonArray();
        for (JsonObject x : objs(list(p, "models"))) {
            JsonObject mo = new JsonObject();
            copy(x, mo, "title", "price");
            mo.addProperty("count", i(x, "stock"));
            models.add(mo);
        }
        o.add("models", models);
        return o;
    }

    private Object save(Req r) {
        long cu = r.cu();
        long id = l(r.b, "id");
        JsonObject p = id == 0 ? new JsonObject() : own(r, id);
        if (id == 0) {
            p.addProperty("id", db.nextId("products", "id"));
            p.addProperty("companyUid", cu);
            p.addProperty("type", 0);
            p.addProperty("createdtime", now());
            db.add("products", p);
        }
        p.addProperty("title", s(r.b, "title") == null ? "" : s(r.b, "title"));
        p.addProperty("detail", s(r.b, "detail") == null ? "" : s(r.b, "detail"));
        p.addProperty("unit", s(r.b, "unit"));
        p.addProperty("discount", i(r.b, "discount"));
        p.addProperty("display", i(r.b, "display"));
        JsonArray imgs = new JsonArray();
        for (String k : new String[]{"imgurl", "imgurl1", "imgurl2", "imgurl3", "imgurl4"}) {
            if (!empty(s(r.b, k))) {
                imgs.add(s(r.b, k));
            }
        }
        p.add("imgurls", imgs);
        JsonArray menuids = new JsonArray();
        objs(list(r.b, "menus")).forEach(x -> menuids.add(l(x, "menuid")));
        p.add("menuids", menuids);
        JsonArray models = new JsonArray();
        int stock = 0;
        for (JsonObject x : objs(list(r.b, "models"))) {
            JsonObject mo = new JsonObject();
            mo.addProperty("id", l(x, "id") == 0 ? db.nextId("models", "id") : l(x, "id"));
            mo.addProperty("title", s(x, "title"));
            for (String k : PRICES) {
                mo.addProperty(k, d(x, k));
            }
            mo.addProperty("imgurl", s(x, "imgurl"));
            mo.addProperty("stock", i(x, "stock"));
            stock += i(x, "stock");
            models.add(mo);
        }
        p.add("models", models);
        JsonObject src = models.size() > 0 && !has(r.b, "price") ? models.get(0).getAsJsonObject() : r.b;
        for (String k : PRICES) {
            p.addProperty(k, d(src, k));
        }
        p.addProperty("stock", models.size() > 0 && !has(r.b, "stock") ? stock : i(r.b, "stock"));
        return null;
    }

    private JsonObject group(JsonObject g, String base) {
        JsonObject o = new JsonObject();
        copy(g, o, "gpid", "productid", "title", "price", "originalprice", "number", "hour", "type", "imgindex",
                "currenttime", "starttime", "endtime", "intro", "models");
        o.addProperty("shareIntro", s(g, "shareintro"));
        o.addProperty("shareUrl", base + "/product/detail?id=" + s(g, "productid"));
        o.addProperty("showimg", base + "/img/groupqr" + s(g, "gpid") + ".png");
        o.addProperty("detailurl", base + "/product/detail?id=" + s(g, "productid"));
        o.add("openShare", openShare("pages/group/detail?gpid=" + s(g, "gpid")));
        o.addProperty("joined", db.find("groupBuys", "gpid", s(g, "gpid")) == null ? 0 : 1);
        return o;
    }

    private Object saveGroup(Req r) {
        long cu = r.cu();
        long id = l(r.b, "id");
        JsonObject g = id == 0 ? null : db.owned("groupProducts", cu, "gpid", id);
        if (g == null) {
            g = new JsonObject();
            g.addProperty("gpid", db.nextId("groupProducts", "gpid"));
            g.addProperty("companyUid", cu);
            db.add("groupProducts", g);
        }
        for (String k : new String[]{"productid", "templateid", "type", "number", "hour", "commend"}) {
            g.addProperty(k, l(r.b, k));
        }
        for (String k : new String[]{"price", "originalprice"}) {
            g.addProperty(k, d(r.b, k));
        }
        for (String k : new String[]{"title", "imgindex", "currenttime", "starttime", "endtime", "shareintro"}) {
            g.addProperty(k, s(r.b, k));
        }
        JsonObject p = db.find("products", "id", s(r.b, "productid"));
        if (empty(s(g, "imgindex")) && p != null) {
            g.addProperty("imgindex", first(p));
        }
        if (p != null) {
            g.addProperty("intro", s(p, "detail"));
        }
        g.addProperty("deleted", 0);
        JsonArray models = new JsonArray();
        for (JsonObject x : objs(list(r.b, "models"))) {
            JsonObject mo = new JsonObject();
            mo.addProperty("id", l(x, "id") == 0 ? db.nextId("models", "id") : l(x, "id"));
            mo.addProperty("pid", l(r.b, "productid"));
            mo.addProperty("title", s(x, "title"));
            mo.addProperty("price", d(x, "price"));
            mo.addProperty("marketprice", d(x, has(x, "originalprice") ? "originalprice" : "marketprice"));
            mo.addProperty("stock", i(x, "stock"));
            mo.addProperty("imgurl", s(x, "imgurl"));
            models.add(mo);
        }
        g.add("models", models);
        return null;
    }
}
