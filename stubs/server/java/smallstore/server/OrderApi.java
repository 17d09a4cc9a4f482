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

/** Orders placed by customers: list, detail with its group buy, shipping, pickup, address and remarks. */
class OrderApi {
    private static final String[] ADDRESS = {"name", "telephone", "address"};
    private final Db db;

    OrderApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("/company/buy/list", r -> {
            int tab = i(r.b, "state");
            String key = s(r.b, "key") == null ? "" : s(r.b, "key").trim();
            List<JsonObject> l = CompanyApi.newest(db.where("orders", o -> l(o, "companyUid") == r.cu()
                    && (!has(r.b, "ordertype") || i(o, "ordertype") == i(r.b, "ordertype"))
                    && (tab == 2 ? i(o, "state") == 0 : tab == 3 ? i(o, "state") == 3 : tab != 4 || i(o, "state") == 1)
                    && (tab != 0 || key.isEmpty() || text(o).contains(key))), "buytime");
            JsonArray a = new JsonArray();
            page(l, r.b).forEach(o -> a.add(detail(o, r.base)));
            return a;
        });
        m.put("/company/buy/load", r -> detail(order(r), r.base));
        m.put("/company/buy/state", r -> {
            JsonObject o = order(r);
            int state = i(r.b, "state");
            if (state == 2) {
                if (i(o, "state") > 2) {
                    throw new Fail("订单当前状态不能发货");
                }
                o.addProperty("state", 2);
                o.addProperty("shiptype", i(r.b, "shiptype"));
                o.addProperty("express", s(r.b, "express"));
                o.addProperty("oddNumbers", empty(s(r.b, "oddnumber")) ? null : s(r.b, "oddnumber"));
            } else if (state == 5) {
                if (i(o, "state") < 1 || i(o, "state") > 2 || empty(s(r.b, "code")) || !s(r.b, "code").trim().equals(s(o, "pickupCode"))) {
                    throw new Fail("提货码错误");
                }
                o.addProperty("state", 3);
                o.addProperty("finished", now());
            } else {
                throw new Fail("不支持的订单操作");
            }
            return null;
        });
        m.put("/company/buy/update", r -> {
            JsonObject o = order(r);
            boolean addr = false;
            for (String k : ADDRESS) {
                addr |= has(r.b, k);
            }
            if (addr) {
                JsonObject ad = o.has("address") && o.get("address").isJsonObject() ? o.getAsJsonObject("address") : new JsonObject();
                copy(r.b, ad, ADDRESS);
                o.add("address", ad);
            }
            if (has(r.b, "remarks") && (!addr || !empty(s(r.b, "remarks")))) {
                o.addProperty("remarks", s(r.b, "remarks"));
            }
            return null;
        });
    }

    private JsonObject order(Req r) {
        return db.owned("orders", r.cu(), "buyid", l(r.b, "buyid"), "订单不存在");
    }

    /** What a search key is matched against: order number, buyer, address, products. */
    private String text(JsonObject o) {
        StringBuilder sb = new StringBuilder(s(o, "buyid"));
        JsonObject u = db.find("users", "uid", s(o, "uid"));
        sb.append(' ').append(s(u, "nickname")).append(' ').append(s(u, "mobile"));
        JsonObject ad = o.has("address") && o.get("address").isJsonObject() ? o.getAsJsonObject("address") : null;
        for (String k : ADDRESS) {
            sb.append(' ').append(s(ad, k));
        }
        objs(list(o, "buyInfors")).forEach(b -> sb.append(' ').append(s(b, "product")));
        return sb.toString();
    }

    private JsonObject detail(JsonObject o, String base) {
        JsonObject d = o.deepCopy();
        for (String k : new String[]{"companyUid", "pickupCode", "kind", "gpid", "groupBuyId"}) {
            d.remove(k);
        }
        if (!d.has("address") || !d.get("address").isJsonObject()) {
            d.add("address", new JsonObject());
        }
        d.add("buyInfors", list(o, "buyInfors").deepCopy());
        d.addProperty("currenttime", now());
        JsonObject u = db.find("users", "uid", s(o, "uid"));
        copy(u, d, "nickname", "avatar", "mobile");
        JsonObject gb = db.find("groupBuys", "id", s(o, "groupBuyId"));
        if (gb != null) {
            JsonArray groups = new JsonArray();
            for (com.google.gson.JsonElement id : list(gb, "memberBuyids")) {
                JsonObject mo = db.find("orders", "buyid", id.getAsString());
                if (mo == null) {
                    continue;
                }
                JsonObject g = new JsonObject();
                copy(mo, g, "buytime", "buyid");
                JsonObject buyer = new JsonObject();
                copy(db.find("users", "uid", s(mo, "uid")), buyer, "uid", "nickname", "avatar", "role", "memlv");
                g.add("buyer", buyer);
                groups.add(g);
            }
            d.add("groups", groups);
            d.addProperty("totalNumber", i(gb, "number"));
            d.addProperty("leftNumber", Math.max(0, i(gb, "number") - groups.size()));
            d.addProperty("endtime", s(gb, "endtime"));
            JsonObject rec = new JsonObject();
            rec.addProperty("shareqr", has(gb, "shareqr") ? s(gb, "shareqr") : base + "/img/gbqr" + s(gb, "id") + ".png");
            rec.add("openShare", openShare("pages/group/join?id=" + s(gb, "id")));
            d.add("record", rec);
        }
        return d;
    }
}
