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

/** The store, its figures and wallet, the order analysis, members, member levels and services. */
class CompanyApi {
    private final Db db;

    CompanyApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("/company/load", r -> {
            long uid = l(r.b, "uid");
            JsonObject c = db.company(uid == 0 ? r.uid() : uid);
            if (c == null) {
                return null;
            }
            JsonObject o = c.deepCopy();
            o.remove("bank");
            o.addProperty("shareurl", "http://shop.example/shop/index?companyid=" + s(c, "uid"));
            o.add("openShare", openShare("pages/index/index?companyid=" + s(c, "uid")));
            return o;
        });
        m.put("/company/save", r -> set(r, "name", "telephone", "opentime", "address", "introduction"));
        m.put("/company/announcement", r -> set(r, "notice"));
        m.put("/company/location", r -> set(r, "longtitude", "latitude", "address", "district"));
        m.put("/company/order/list", r -> {
            String date = s(r.b, "date") == null ? day(0) : s(r.b, "date");
            String d = date.length() > 10 ? date.substring(0, 10) : date;
            JsonObject o = new JsonObject();
            o.addProperty("number", db.where("orders", x -> l(x, "companyUid") == r.cu()
                    && s(x, "buytime") != null && s(x, "buytime").startsWith(d)).size());
            o.addProperty("member", db.store("members", r.cu()).size());
            return o;
        });
        m.put("/companyinfo/info", r -> {
            String d = day(-i(r.b, "day"));
            double sum = 0;
            for (JsonObject x : paid(r.cu())) {
                if (s(x, "buytime") != null && s(x, "buytime").startsWith(d)) {
                    sum += d(x, "paycount");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("income", r2(sum));
            return o;
        });
        m.put("/companyinfo/profit", this::profit);
        m.put("/companyinfo/profitlogs", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject w : page(newest(db.store("withdrawals", r.cu()), "created"), r.b)) {
                JsonObject o = new JsonObject();
                copy(w, o, "id", "state", "created", "profit");
                a.add(o);
            }
            return a;
        });
        m.put("/companyinfo/cash", r -> {
            double check = d((JsonObject) profit(r), "checkProfit");
            if (check <= 0) {
                throw new Fail("暂无可提现金额");
            }
            double amount = r2(d(r.b, "profit"));
            if (amount <= 0 || amount > check) {
                throw new Fail("请输入正确的提现金额");
            }
            JsonObject w = new JsonObject();
            w.addProperty("id", db.nextId("withdrawals", "id"));
            w.addProperty("companyUid", r.cu());
            w.addProperty("profit", amount);
            copy(r.b, w, "name", "bank", "branch", "number");
            w.addProperty("state", 0);
            w.addProperty("created", now());
            db.add("withdrawals", w);
            return null;
        });
        m.put("/companyinfo/cashinfo", r -> {
            JsonObject bank = new JsonObject();
            copy(r.b, bank, "name", "bank", "branch", "number");
            r.co().add("bank", bank);
            return null;
        });
        m.put("/companyinfo/orders", this::analysis);
        m.put("/company/members", r -> {
            String key = s(r.b, "key");
            JsonArray a = new JsonArray();
            List<JsonObject> l = db.where("members", x -> l(x, "companyUid") == r.cu() && db.user(l(x, "uid")) != null
                    && (empty(key) || (s(db.user(l(x, "uid")), "nickname") + " " + s(db.user(l(x, "uid")), "mobile")).contains(key.trim())));
            for (JsonObject x : page(l, r.b)) {
                JsonObject o = member(x);
                o.remove("info");
                a.add(o);
            }
            return a;
        });
        m.put("/company/member/info", r -> member(member(r)));
        m.put("/dog/list", r -> toArray(page(db.where("pets", p -> l(p, "uid") == l(r.b, "uid")), r.b)));
        m.put("/company/member/recharge", r -> balance(r, 1));
        m.put("/company/member/consume", r -> balance(r, 2));
        m.put("/profit/detail", r -> {
            long uid = l(r.b, "uid");
            JsonArray a = new JsonArray();
            List<JsonObject> entries = db.where("ledger", x -> l(x, "companyUid") == r.cu() && (uid == 0 || l(x, "uid") == uid));
            java.util.Collections.reverse(entries); // the later of two entries in one second first
            for (JsonObject e : page(newest(entries, "created"), r.b)) {
                JsonObject o = new JsonObject();
                copy(e, o, "id", "profit", "type", "remarks", "created");
                JsonObject u = db.find("users", "uid", s(e, "uid"));
                JsonObject f = new JsonObject();
                if (u != null) {
                    copy(u, f, "uid", "avatar", "nickname", "role");
                    JsonObject mem = db.owned("members", r.cu(), "uid", l(u, "uid"));
                    f.addProperty("level", mem == null ? 0 : i(mem, "memlv"));
                    f.addProperty("friendship", 0);
                }
                o.add("friend", f);
                a.add(o);
            }
            return a;
        });
        m.put("/company/memberlv/list", r -> {
            List<JsonObject> l = db.store("memberLevels", r.cu());
            l.sort(Comparator.comparingInt((JsonObject x) -> i(x, "memlv")).reversed());
            return toArray(l);
        });
        m.put("/company/memberlv/update", r -> {
            JsonObject lv = db.owned("memberLevels", r.cu(), "id", l(r.b, "id"), "会员等级不存在");
            for (String k : new String[]{"cash", "xizaorate", "beautyrate", "productrate", "medicalrate"}) {
                if (has(r.b, k)) {
                    lv.addProperty(k, d(r.b, k));
                }
            }
            return lv;
        });
        m.put("/company/serversell", r -> db.arr("serviceCategories"));
        m.put("/company/servmodellist", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : db.where("serviceTypes", x -> l(x, "companyUid") == r.cu()
                    && l(x, "classifyid") == l(r.b, "classifyid") && i(x, "deleted") == 0)) {
                JsonObject o = t.deepCopy();
                o.remove("companyUid");
                a.add(o);
            }
            return a;
        });
        m.put("/service/addservice", r -> {
            long cu = r.cu();
            for (JsonObject row : objs(list(r.b, "data"))) {
                JsonObject t = l(row, "id") == 0 ? null : db.owned("serviceTypes", cu, "id", l(row, "id"));
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("id", db.nextId("serviceTypes", "id"));
                    t.addProperty("companyUid", cu);
                    db.add("serviceTypes", t);
                }
                t.addProperty("classifyid", l(r.b, "classifyid"));
                t.addProperty("typename", s(row, "typename"));
                t.addProperty("price", d(row, "price"));
                t.addProperty("deleted", i(row, "deleted"));
                t.addProperty("servmodelid", l(row, "modelid"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("classifyid", l(r.b, "classifyid"));
            return o;
        });
        m.put("/service/delete", r -> {
            long cu = r.cu();
            db.where("serviceTypes", x -> l(x, "companyUid") == cu && l(x, "id") == l(r.b, "serversellid"))
                    .forEach(x -> db.remove("serviceTypes", x));
            return null;
        });
    }

    private Object set(Req r, String... keys) {
        JsonObject c = r.co();
        for (String k : keys) {
            if (has(r.b, k)) {
                c.addProperty(k, s(r.b, k));
            }
        }
        return null;
    }

    /** Orders the store has been paid for (paid, shipped, completed). */
    private List<JsonObject> paid(long cu) {
        return db.where("orders", x -> l(x, "companyUid") == cu && i(x, "state") >= 1 && i(x, "state") <= 3);
    }

    static List<JsonObject> newest(List<JsonObject> l, String timeKey) {
        l.sort(Comparator.comparing((JsonObject x) -> s(x, timeKey) == null ? "" : s(x, timeKey)).reversed());
        return l;
    }

    private Object profit(Req r) {
        JsonObject c = r.co();
        double profit = 0, tuike = 0, out = 0;
        for (JsonObject x : db.where("orders", x -> l(x, "companyUid") == l(c, "uid") && i(x, "state") == 3)) {
            profit += d(x, "paycount");
            tuike += d(x, "tuikeprofit");
        }
        List<JsonObject> ws = newest(db.store("withdrawals", l(c, "uid")), "created");
        for (JsonObject w : ws) {
            out += d(w, "profit");
        }
        JsonObject o = new JsonObject();
        o.addProperty("profit", r2(profit));
        o.addProperty("tuikeProfit", r2(tuike));
        o.addProperty("taxProfit", 0);
        o.addProperty("checkProfit", r2(profit - tuike - out));
        o.addProperty("lastcheck", ws.isEmpty() ? s(c, "created") : s(ws.get(0), "created"));
        if (c.has("bank")) {
            copy(c.getAsJsonObject("bank"), o, "name", "bank", "branch", "number");
        }
        return o;
    }

    /** Paid orders from `date` (yyyy-MM-dd, optional) on, newest first, as analysis rows. */
    private Object analysis(Req r) {
        String from = s(r.b, "date") == null ? "" : s(r.b, "date");
        JsonArray a = new JsonArray();
        for (JsonObject x : page(newest(db.where("orders", x -> l(x, "companyUid") == r.cu() && i(x, "state") >= 1
                && i(x, "state") <= 3 && s(x, "buytime") != null && s(x, "buytime").compareTo(from) >= 0), "buytime"), r.b)) {
            JsonObject o = new JsonObject();
            copy(x, o, "buyid", "uid", "state", "buytime", "paycount", "gpid", "fromuid", "finished", "tuikeprofit", "tuikerate");
            o.addProperty("shiptype", i(x, "kind"));
            o.addProperty("grid", l(x, "groupBuyId"));
            JsonObject gb = db.find("groupBuys", "id", s(x, "groupBuyId"));
            o.addProperty("gbuystate", gb == null ? 0 : list(gb, "memberBuyids").size() >= i(gb, "number") ? 2
                    : s(gb, "endtime").compareTo(now()) < 0 ? 1 : 0);
            JsonObject ad = x.getAsJsonObject("address");
            copy(ad, o, "name", "telephone");
            o.addProperty("companyid", l(x, "companyUid"));
            a.add(o);
        }
        return a;
    }

    private JsonObject member(Req r) {
        return db.owned("members", r.cu(), "uid", l(r.b, "uid"), "会员不存在");
    }

    private JsonObject member(JsonObject x) {
        JsonObject u = db.find("users", "uid", s(x, "uid"));
        JsonObject o = new JsonObject();
        copy(u, o, "uid", "avatar", "nickname", "mobile");
        copy(x, o, "memlv", "profit");
        JsonObject info = new JsonObject();
        copy(x, info, "profit", "chonglebao", "couponTotal");
        o.add("info", info);
        return o;
    }

    private Object balance(Req r, int type) {
        JsonObject mem = member(r);
        double cash;
        try {
            cash = r2(Double.parseDouble(s(r.b, "cash").trim()));
        } catch (Exception e) {
            throw new Fail("请输入正确的金额");
        }
        if (cash <= 0) {
            throw new Fail("请输入正确的金额");
        }
        if (type == 2 && cash > d(mem, "profit")) {
            throw new Fail("余额不足");
        }
        mem.addProperty("profit", r2(d(mem, "profit") + (type == 1 ? cash : -cash)));
        JsonObject e = new JsonObject();
        e.addProperty("id", db.nextId("ledger", "id"));
        e.addProperty("companyUid", r.cu());
        e.addProperty("uid", l(mem, "uid"));
        e.addProperty("type", type);
        e.addProperty("profit", type == 1 ? cash : -cash);
        e.addProperty("remarks", type == 1 ? "充值" : s(r.b, "remark") == null ? "消费" : s(r.b, "remark"));
        e.addProperty("created", now());
        db.add("ledger", e);
        return null;
    }
}
