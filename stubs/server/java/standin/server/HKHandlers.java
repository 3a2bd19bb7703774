// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.server.MarketData.Sym;

import static standin.server.StandInServer.obj;

/**
 * STAND-IN: the Hong Kong quote requests of the stand-in server. Warrants and bull/bear contracts
 * (data/warrants.json, priced from each underlying's current price): the screener (77), their
 * ranking (53 over markets 2003/2004), their quotes, and the counts of an underlying's warrants,
 * contracts and option classes (87). The broker queue (76) of an HK stock from the brokers' trades
 * of its last trade day (data/brokers.json). HK stock options (data/options.json): the classes (89),
 * a class's chain of one month by underlying (79) or by class code (90), the class code on the
 * underlying's quote and the quote of the class's stock future of a month.
 */
final class HKHandlers {
    private final MarketData m;
    private final List<JsonObject> warrants = new ArrayList<>();
    private final Map<Integer, String> brokerNames = new LinkedHashMap<>();
    private final JsonObject trades;
    private final List<JsonObject> classes = new ArrayList<>();

    HKHandlers(StandInServer s) throws IOException {
        this.m = s.market;
        for (JsonElement e : s.readJson("warrants.json").getAsJsonObject().getAsJsonArray("warrants")) {
            warrants.add(e.getAsJsonObject());
        }
        JsonObject brokers = s.readJson("brokers.json").getAsJsonObject();
        for (JsonElement e : brokers.getAsJsonArray("brokers")) {
            brokerNames.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        trades = brokers.getAsJsonObject("trades");
        for (JsonElement e : s.readJson("options.json").getAsJsonObject().getAsJsonArray("classes")) {
            classes.add(e.getAsJsonObject());
        }
    }

    /** Adds the option class code of a stock that has options to its quote. */
    void decorate(Sym x, JsonObject quote) {
        for (JsonObject c : classes) {
            if (c.get("underlying").getAsString().equals(x.key())) quote.addProperty("commoditycode", c.get("code").getAsString());
        }
    }

    /** Request 87 ({contract, volume, code: the underlying's code, flag}): the underlying's warrants
     * (Turbine), bull/bear contracts (Ushikuma) and option classes (Option), each with its count. */
    JsonObject related(JsonObject q) {
        String code = q.has("code") ? q.get("code").getAsString() : "";
        JsonArray turbine = new JsonArray(), ushikuma = new JsonArray(), option = new JsonArray();
        for (JsonObject w : warrants) {
            if (w.get("underlying").getAsString().endsWith("/" + code)) {
                (w.get("type").getAsInt() <= 2 ? turbine : ushikuma).add(obj("code", w.get("code"), "market", w.get("market"),
                        "name", w.get("name"), "strikeprice", w.get("strike"), "zgcode", code));
            }
        }
        for (JsonObject c : classes) {
            if (c.get("underlying").getAsString().endsWith("/" + code)) {
                option.add(obj("code", c.get("code"), "market", 2012, "name", c.get("name"), "zgcode", code));
            }
        }
        JsonObject out = new JsonObject();
        String[] keys = {"Turbine", "Ushikuma", "Option"};
        JsonArray[] lists = {turbine, ushikuma, option};
        for (int k = 0; k < 3; k++) {
            out.add(keys[k], obj(keys[k] + "VaildCount", lists[k].size(), keys[k] + "ActionCount", lists[k].size(), "symbol", lists[k]));
        }
        return out;
    }

    /** The quote of a warrant or bull/bear contract (markets 2003, 2004) with its warrant fields. */
    private JsonObject warrantQuote(JsonObject w) {
        JsonObject o = warrant(w);
        if (o == null) return null;
        double now = o.get("now").getAsDouble(), last = o.get("lastclose").getAsDouble();
        o.addProperty("shortname", w.get("name").getAsString());
        o.addProperty("tradecode", w.get("code").getAsString());
        o.addProperty("dec", 3);
        o.addProperty("time", m.serverTime());
        o.addProperty("open", last);
        o.addProperty("high", Math.max(now, last));
        o.addProperty("low", Math.min(now, last));
        o.addProperty("riserate", o.get("raiserate").getAsDouble());
        o.addProperty("lotsize", 10000);
        int type = w.get("type").getAsInt();
        o.addProperty("putorcall", type == 2 || type == 4 ? 1 : 0);  // 1 put or bear, as SymbolWarrant reads it
        o.addProperty("expiredate", o.get("enddate").getAsString().replace("-", ""));
        o.addProperty("leverratio", o.get("leverageratio").getAsDouble());
        o.addProperty("streetvolumn", w.get("issued").getAsDouble());
        if (o.has("recycling")) o.addProperty("callprice", o.get("recycling").getAsDouble());
        if (o.has("recycling")) o.addProperty("recyclingprice", o.get("recycling").getAsDouble());
        return o;
    }

    /** Request 53 over market 2003 (warrants) or 2004 (bull/bear contracts): their quotes sorted by the
     * field in "type", descending when "desc" is 1, then paged. */
    JsonObject warrantRanking(JsonObject q, int market) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : warrants) {
            JsonObject o = w.get("market").getAsInt() == market ? warrantQuote(w) : null;
            if (o != null) out.add(o);
        }
        String field = sortField(QuoteHandlers.column((int) d(q, "type", 1)));
        Comparator<JsonObject> cmp = Comparator.comparingDouble((JsonObject o) -> d(o, field, Double.NEGATIVE_INFINITY));
        if (d(q, "desc", 1) == 1) cmp = cmp.reversed();
        out.sort(cmp);
        int from = Math.max(0, Math.min((int) d(q, "beginpos", 0), out.size()));
        int to = Math.min(out.size(), from + Math.max(1, (int) d(q, "count", 20)));
        return obj("symbol", StandInServer.arr(out.subList(from, to)), "totalcount", out.size());
    }

    /** The quote of a symbol outside the market data: a warrant or bull/bear contract, or an option
     * class's stock future of one month (the class code and the month letter F..Z; market 2010, or 2012 as a
     * class picked from the class list names it) priced at its underlying; null for any other code. */
    JsonObject quote(int market, String code) {
        if (market == 2003 || market == 2004) {
            for (JsonObject w : warrants) {
                if (w.get("market").getAsInt() == market && w.get("code").getAsString().equals(code)) return warrantQuote(w);
            }
        }
        if ((market != 2010 && market != 2012) || code.isEmpty()) return null;
        for (JsonObject c : classes) {
            String cls = c.get("code").getAsString();
            String[] u = c.get("underlying").getAsString().split("/");
            Sym x = m.sym(Integer.parseInt(u[0]), u[1]);
            if (x != null && code.length() == cls.length() + 1 && code.startsWith(cls) && "FGHJKMNQUVXZ".indexOf(code.charAt(cls.length())) >= 0) {
                JsonObject q = m.quote(x);
                q.addProperty("market", market);
                q.addProperty("code", code);
                q.addProperty("tradecode", code);
                q.addProperty("name", c.get("name").getAsString() + code.charAt(cls.length()));
                q.addProperty("commoditycode", cls);
                return q;
            }
        }
        return null;
    }

    /** Request 89: the option classes. */
    JsonArray optionGroups() {
        JsonArray out = new JsonArray();
        for (JsonObject c : classes) out.add(obj("market", 2012, "code", c.get("code"), "name", c.get("name"), "name_t", c.get("name_t")));
        return out;
    }

    /** Requests 79 ({market, code, month}: by underlying) and 90 ({code, time}: by class code): the
     * calls (instrument code 6) and puts (7) of the month yyyyMM at five strikes, one step apart, around
     * the underlying's last close; each priced at its intrinsic value plus a time value to the month's end, its open,
     * high and low along the underlying's minutes, with a best bid and ask one tick either side. */
    JsonObject options(JsonObject q, boolean byClass) {
        String code = q.has("code") ? q.get("code").getAsString() : "";
        int month = (int) d(q, byClass ? "time" : "month", 0);
        JsonArray out = new JsonArray();
        for (JsonObject c : classes) {
            String[] u = c.get("underlying").getAsString().split("/");
            boolean hit = byClass ? c.get("code").getAsString().equals(code)
                    : u[0].equals(String.valueOf((int) d(q, "market", -1))) && u[1].equals(code);
            Sym x = m.sym(Integer.parseInt(u[0]), u[1]);
            if (!hit || x == null) continue;
            LocalDate end = month > 190000 ? LocalDate.of(month / 100, month % 100, 1).plusMonths(1).minusDays(1)
                    : m.today.withDayOfMonth(m.today.lengthOfMonth());
            double years = Math.max(1, ChronoUnit.DAYS.between(m.today, end)) / 365.0;
            double step = c.get("step").getAsDouble();
            double mid = Math.round(x.lastClose() / step) * step;
            for (int k = -2; k <= 2; k++) {
                double strike = mid + k * step;
                for (int type = 6; type <= 7; type++) {
                    double now = optionPrice(x.now(), strike, years, type), last = optionPrice(x.lastClose(), strike, years + 1 / 365.0, type);
                    double bid = MarketData.round(now - 0.01, 2), ask = MarketData.round(now + 0.01, 2), high = 0, low = Double.MAX_VALUE;
                    for (double s : x.p) {
                        double price = optionPrice(s, strike, years, type);
                        high = Math.max(high, price);
                        low = Math.min(low, price);
                    }
                    String id = c.get("code").getAsString() + end.format(java.time.format.DateTimeFormatter.ofPattern("yyMM"))
                            + (type == 6 ? "C" : "P") + (long) strike;
                    out.add(obj("market", 2012, "code", id, "name", c.get("name").getAsString() + " " + (long) strike + (type == 6 ? "购" : "沽"),
                            "dec", 2, "now", now, "lastclose", last, "riserate", MarketData.round((now - last) / last * 100, 2),
                            "strikeprice", strike, "instrumentcode", type, "currencycode", "HKD", "bestbuyprice", bid,
                            "bestsellprice", ask, "volume", Math.round(x.volume() / 1000),
                            "netoi", Math.round(x.volume() / 200), "grossoi", Math.round(x.volume() / 100),
                            "open", optionPrice(x.p[0], strike, years, type), "hold", Math.round(x.volume() / 200),
                            "high", high, "low", low,
                            "curvolume", Math.round(x.v[x.v.length - 1] / 1000), "buyprice0", bid,
                            "buyvol0", 1 + Math.round(x.v[x.v.length - 1] / 2000), "sellprice0", ask,
                            "sellvol0", 1 + Math.round(x.v[0] / 2000)));
                }
            }
        }
        return obj("symbol", out);
    }

    private static double optionPrice(double s, double k, double years, int type) {
        double intrinsic = type == 6 ? Math.max(0, s - k) : Math.max(0, k - s);
        return Math.max(0.01, MarketData.round(intrinsic + s * 0.25 * Math.sqrt(years) * 0.4, 2));
    }

    private static double d(JsonObject o, String k, double def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : def;
    }

    /** A warrant's price at an underlying price: intrinsic value per share plus a time value for
     * calls and puts, at least 0.01. */
    private static double priceAt(JsonObject w, double s, double years) {
        int type = w.get("type").getAsInt();
        double k = w.get("strike").getAsDouble(), ratio = w.get("ratio").getAsDouble();
        double v;
        switch (type) {
            case 1: v = Math.max(0, s - k) + s * 0.2 * Math.sqrt(years) * 0.4; break;
            case 2: v = Math.max(0, k - s) + s * 0.2 * Math.sqrt(years) * 0.4; break;
            case 3: v = s - k; break;
            default: v = k - s;
        }
        return Math.max(0.01, MarketData.round(v / ratio, 3));
    }

    /** The Warrant object of request 77, or null when its underlying is not in the data. */
    private JsonObject warrant(JsonObject w) {
        String[] u = w.get("underlying").getAsString().split("/");
        Sym x = m.sym(Integer.parseInt(u[0]), u[1]);
        if (x == null) return null;
        LocalDate expiry = LocalDate.parse(w.get("expiry").getAsString());
        double years = Math.max(0, ChronoUnit.DAYS.between(m.today, expiry)) / 365.0;
        double now = priceAt(w, x.now(), years), last = priceAt(w, x.lastClose(), years + 1 / 365.0);
        double k = w.get("strike").getAsDouble(), ratio = w.get("ratio").getAsDouble();
        int type = w.get("type").getAsInt();
        double vol = Math.round(x.volume() * 10 / ratio);
        JsonObject o = obj("market", w.get("market"), "code", w.get("code"), "name", w.get("name"),
                "twname", w.get("name"), "enname", w.get("code"), "enddate", expiry.toString(), "now", now,
                "lastclose", last, "raise", MarketData.round(now - last, 3),
                "raiserate", MarketData.round((now - last) / last * 100, 2), "volume", vol,
                "amount", Math.round(vol * now), "buyPrice", MarketData.round(Math.max(0.001, now - 0.001), 3),
                "sellPrice", MarketData.round(now + 0.001, 3), "strikeprice", k, "subscriptionrate", ratio,
                "leverageratio", MarketData.round(x.now() / (now * ratio), 2),
                "inout", MarketData.round((type == 2 || type == 4 ? k - x.now() : x.now() - k) / k * 100, 2),
                "premium", MarketData.round(((type == 2 || type == 4 ? k - now * ratio : k + now * ratio) / x.now() - 1) * 100
                        * (type == 2 || type == 4 ? -1 : 1), 2),
                "issuer", w.get("issuer"), "warrantinmarket", w.get("issued"));
        if (w.has("call")) {
            double call = w.get("call").getAsDouble();
            o.addProperty("recycling", call);
            o.addProperty("recyclingdiff", MarketData.round((x.now() / call - 1) * 100, 2));
        }
        return o;
    }

    private static boolean inRange(JsonObject q, String key, JsonObject w, String field) {
        if (!q.has(key) || !q.get(key).isJsonObject()) return true;
        if (!w.has(field)) return false;
        double v = w.get(field).getAsDouble();
        JsonObject r = q.getAsJsonObject(key);
        return v >= d(r, "low", Double.NEGATIVE_INFINITY) && v <= d(r, "high", Double.POSITIVE_INFINITY);
    }

    /** Request 77: the warrants on the underlying of the request, of its type (5 all), publisher (empty
     * or the list's first entry "All" for all) and expiry band (1 all, 2 under 3 months, 3 three to six,
     * 4 six to twelve, 5 over twelve) within the given ranges, sorted by sorttype, then paged. */
    JsonObject warrants(JsonObject q) {
        String code = q.has("code") ? q.get("code").getAsString() : "";
        int market = (int) d(q, "market", -1);
        int type = (int) d(q, "type", 5), band = (int) d(q, "enddate", 1);
        String publisher = q.has("publisher") && !q.get("publisher").isJsonNull() ? q.get("publisher").getAsString() : "";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : warrants) {
            if (!code.isEmpty() && !w.get("underlying").getAsString().equals(market + "/" + code)) continue;
            if (type != 5 && w.get("type").getAsInt() != type) continue;
            if (!publisher.isEmpty() && !"All".equals(publisher) && !w.get("issuer").getAsString().equals(publisher)) continue;
            long months = ChronoUnit.MONTHS.between(m.today, LocalDate.parse(w.get("expiry").getAsString()));
            if (band == 2 && months >= 3 || band == 3 && (months < 3 || months >= 6)
                    || band == 4 && (months < 6 || months >= 12) || band == 5 && months < 12) continue;
            JsonObject o = warrant(w);
            if (o != null && inRange(q, "strikeprice", o, "strikeprice") && inRange(q, "premium", o, "premium")
                    && inRange(q, "recycling", o, "recycling")) {
                out.add(o);
            }
        }
        String field = sortField((int) d(q, "sorttype", 1));
        Comparator<JsonObject> cmp = "enddate".equals(field) ? Comparator.comparing((JsonObject o) -> o.get(field).getAsString())
                : Comparator.comparingDouble((JsonObject o) -> d(o, field, Double.NEGATIVE_INFINITY));
        if (d(q, "desc", 1) == 1) cmp = cmp.reversed();
        out.sort(cmp);
        int from = Math.max(0, Math.min((int) d(q, "beginpos", 0), out.size()));
        int to = Math.min(out.size(), from + Math.max(1, (int) d(q, "count", 20)));
        return obj("beginPos", from, "totalcount", out.size(), "symbol", StandInServer.arr(out.subList(from, to)));
    }

    /** The warrant list's sort ids (R.array.warrant_titles). */
    private static String sortField(int sortType) {
        switch (sortType) {
            case 2: return "raiserate";
            case 23: return "premium";
            case 3: return "raise";
            case 4: return "amount";
            case 5: return "volume";
            case 19: return "enddate";
            case 20: return "strikeprice";
            case 24: return "inout";
            case 28: return "recycling";
            case 29: return "recyclingdiff";
            case 30: return "leverageratio";
            default: return "now";
        }
    }

    /** Request 76: the broker queue of an HK stock. The brokers that bought on the stock's last trade day
     * queue on the buy side, one level a price from the highest down; the sellers on the sell side from
     * the lowest price up; at each level the broker with the most volume first. */
    JsonObject brokerQueue(JsonObject q) {
        int market = (int) d(q, "market", 0);
        String code = q.has("code") ? q.get("code").getAsString() : "";
        JsonArray rows = trades.has(market + "/" + code) ? trades.getAsJsonArray(market + "/" + code) : new JsonArray();
        String last = "";
        for (JsonElement e : rows) last = e.getAsJsonArray().get(0).getAsString().compareTo(last) > 0 ? e.getAsJsonArray().get(0).getAsString() : last;
        JsonArray buy = side(rows, last, "B"), sell = side(rows, last, "S");
        return obj("market", market, "code", code, "size", buy.size() + sell.size(), "time", m.serverTime(),
                "buycount", buy.size(), "sellcount", sell.size(), "buy", buy, "sell", sell,
                "buyvalid", buy.size() > 0, "sellvalid", sell.size() > 0);
    }

    private JsonArray side(JsonArray rows, String day, String flag) {
        boolean buy = "B".equals(flag);
        TreeMap<Double, Map<Integer, Double>> byPrice = new TreeMap<>(buy ? Comparator.<Double>reverseOrder() : Comparator.<Double>naturalOrder());
        for (JsonElement e : rows) {
            JsonArray t = e.getAsJsonArray();
            if (t.get(0).getAsString().equals(day) && flag.equals(t.get(2).getAsString())) {
                byPrice.computeIfAbsent(t.get(3).getAsDouble(), p -> new LinkedHashMap<>())
                        .merge(t.get(1).getAsInt(), t.get(4).getAsDouble(), Double::sum);
            }
        }
        JsonArray out = new JsonArray();
        int level = 1;
        for (Map<Integer, Double> brokers : byPrice.values()) {
            List<Map.Entry<Integer, Double>> list = new ArrayList<>(brokers.entrySet());
            list.sort(Map.Entry.<Integer, Double>comparingByValue().reversed());
            JsonArray names = new JsonArray();
            for (Map.Entry<Integer, Double> b : list) {
                names.add(obj("code", String.valueOf(b.getKey()), "name", brokerNames.getOrDefault(b.getKey(), "")));
            }
            out.add(obj("level", level++, "list", names));
        }
        return out;
    }
}
