// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.MarketData.Sym;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;

/**
 * STAND-IN: price alerts (/warn/*), indicator alerts (/quota_warn/*) and the futures alert switches
 * (/msg/futures_waring/*) of the stand-in server, stored in memory per user. Indicator alert records
 * are the pool hits of today (FeatureSocket.hit) for each configured indicator type while alerts are
 * enabled.
 */
final class WarningHandlers {
    private static final String[] PRICE_KEYS = {"priceMax", "priceMin", "riseMax", "fallMax"};
    private final StandInServer s;
    private final Map<Integer, Map<String, JsonObject>> warns = new HashMap<>();
    private final Map<Integer, JsonArray> quotaConfig = new HashMap<>();
    private final Map<Integer, Boolean> quotaEnabled = new HashMap<>();
    private final Map<Integer, JsonObject> futuresSwitch = new HashMap<>();
    private int nextId = 1;

    WarningHandlers(StandInServer s) {
        this.s = s;
        s.route("/warn/set_config", this::setWarn);
        s.route("/warn/get_config", r -> {
            JsonArray out = new JsonArray();
            synchronized (this) {
                for (JsonObject w : warnsOf(r).values()) out.add(w);
            }
            return out;
        });
        s.route("/quota_warn/get_config", r -> {
            int id = id(r);
            synchronized (this) {
                return obj("status", quotaEnabled.getOrDefault(id, false) ? 1 : 0,
                        "data", quotaConfig.getOrDefault(id, new JsonArray()).toString());
            }
        });
        s.route("/quota_warn/set_config", r -> {
            int id = id(r);
            JsonArray data = new JsonArray();
            for (JsonElement e : r.arr("data")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("indexType")) throw new ApiError(1201, "indexType missing");
                data.add(o);
            }
            synchronized (this) {
                quotaConfig.put(id, data);
            }
            return "ok";
        });
        s.route("/quota_warn/enable_config", r -> setEnabled(r, true));
        s.route("/quota_warn/disable_config", r -> setEnabled(r, false));
        s.route("/quota_warn/record_list", r -> {
            JsonArray all = records(id(r));
            JsonArray out = new JsonArray();
            int offset = r.i("offset", 0), count = r.i("count", 20);
            for (int i = offset; i < Math.min(all.size(), offset + count); i++) out.add(all.get(i));
            return out;
        });
        s.route("/quota_warn/get_recently_message", r -> {
            JsonArray all = records(id(r));
            if (all.size() == 0) return obj("warnMessage", "", "time", LocalDateTime.now().format(MarketData.TIME));
            JsonObject last = all.get(0).getAsJsonObject();
            return obj("warnMessage", last.get("name").getAsString() + " " + last.get("price").getAsString(),
                    "time", last.get("time"));
        });
        s.route("/msg/futures_waring/get_cfg", r -> {
            int id = id(r);
            synchronized (this) {
                return futuresSwitch.getOrDefault(id, obj("enableMobileTone", 0, "waringMethod", 1, "warningTone", 1));
            }
        });
        s.route("/msg/futures_waring/save_cfg", r -> {
            JsonObject cfg = obj("enableMobileTone", r.i("enableMobileTone", 0), "waringMethod", r.i("waringMethod", 1),
                    "warningTone", r.i("warningTone", 1));
            int id = id(r);
            synchronized (this) {
                futuresSwitch.put(id, cfg);
            }
            return "ok";
        });
    }

    private int id(Req r) throws ApiError {
        return s.accounts.user(r).get("customerId").getAsInt();
    }

    private synchronized Map<String, JsonObject> warnsOf(Req r) throws ApiError {
        return warns.computeIfAbsent(id(r), k -> new LinkedHashMap<>());
    }

    /** Each entry replaces the alert of its symbol; an entry without thresholds deletes it. */
    private Object setWarn(Req r) throws ApiError {
        int user = id(r);
        Map<String, JsonObject> mine = warnsOf(r);
        for (JsonElement e : r.arr("warns")) {
            JsonObject w = e.getAsJsonObject();
            int market = w.get("market").getAsInt();
            String code = w.get("code").getAsString();
            Sym x = s.market.sym(market, code);
            if (x == null) throw new ApiError(1202, "股票不存在: " + code);
            JsonObject bean = obj("market", market, "code", code, "stockName", x.name, "userId", user,
                    "setTime", LocalDateTime.now().format(MarketData.TIME), "isSection", false, "section", "", "setting", true);
            boolean any = false;
            for (String k : PRICE_KEYS) {
                if (w.has(k) && !w.get(k).getAsString().isEmpty()) {
                    bean.addProperty(k, Double.parseDouble(w.get(k).getAsString()));
                    any = true;
                }
            }
            synchronized (this) {
                if (any) {
                    JsonObject old = mine.get(market + "/" + code);
                    bean.addProperty("id", old != null ? old.get("id").getAsInt() : nextId++);
                    mine.put(market + "/" + code, bean);
                } else {
                    mine.remove(market + "/" + code);
                }
            }
        }
        return "ok";
    }

    private Object setEnabled(Req r, boolean on) throws ApiError {
        int id = id(r);
        synchronized (this) {
            quotaEnabled.put(id, on);
        }
        return "ok";
    }

    /** Today's signals for the user's indicator types, newest first. */
    private synchronized JsonArray records(int user) {
        JsonArray out = new JsonArray();
        if (!quotaEnabled.getOrDefault(user, false)) return out;
        Map<String, JsonObject> byTime = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        int id = 1;
        for (JsonElement e : quotaConfig.getOrDefault(user, new JsonArray())) {
            int type = e.getAsJsonObject().get("indexType").getAsInt();
            for (Sym x : s.market.symbols) {
                if (!x.isStock()) continue;
                int i = FeatureSocket.hit(x, 1L << type);
                if (i < 0) continue;
                String t = s.market.timeOf(x.minute[i]).format(MarketData.TIME);
                byTime.put(t + x.key() + type, obj("id", id++, "marketId", x.market, "code", x.code, "name", x.name,
                        "indexType", type, "klineType", 1, "yjType", x.p[i] >= x.lastClose() ? 1 : 2, "price", x.p[i],
                        "time", t, "klineTime", t, "exdata", ""));
            }
        }
        for (JsonObject o : byTime.values()) out.add(o);
        return out;
    }
}
