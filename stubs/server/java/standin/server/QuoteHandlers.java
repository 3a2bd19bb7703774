// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.MarketData.Bar;
import standin.server.MarketData.Block;
import standin.server.MarketData.Sym;

import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.row;

/**
 * STAND-IN: the quote HTTP protocol of the stand-in server: POST / with
 * {"reqtype","reqid","session","data"}, answered with
 * {"status","msg","reqtype","reqid","servertime","data"}. Tables (kline, trend, tick) carry a
 * header row 0. Warrants, broker queues and options come from HKHandlers.
 */
final class QuoteHandlers {
    private final MarketData m;
    private final AtomicInteger connections = new AtomicInteger();
    private final HKHandlers hk;

    QuoteHandlers(StandInServer s) throws java.io.IOException {
        this.m = s.market;
        this.hk = new HKHandlers(s);
    }

    JsonObject handle(JsonObject req) {
        int type = req.has("reqtype") ? req.get("reqtype").getAsInt() : -1;
        JsonElement data = req.get("data");
        if (data != null && data.isJsonPrimitive()) {
            try {
                data = JsonParser.parseString(data.getAsString());
            } catch (RuntimeException e) {
                data = new JsonObject();
            }
        }
        JsonObject reply = obj("status", 0, "msg", "", "reqtype", type, "reqid", req.get("reqid"),
                "servertime", m.serverTime());
        try {
            Object out = answer(type, data == null ? new JsonObject() : data, reply);
            if (out == null) {
                reply.addProperty("status", 1);
                reply.addProperty("msg", "unsupported reqtype " + type);
            } else {
                reply.add("data", StandInServer.toJson(out));
            }
        } catch (RuntimeException e) {
            reply.addProperty("status", 2);
            reply.addProperty("msg", "bad request: " + e);
        }
        return reply;
    }

    private static JsonObject o(JsonElement d) {
        return d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray a(JsonElement d) {
        return d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
    }

    private static int i(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? def : (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Sym sym(JsonObject o) {
        return m.sym(i(o, "market", -1), s(o, "code"));
    }

    private JsonObject symbols(List<Sym> list) {
        JsonArray out = new JsonArray();
        for (Sym x : list) {
            JsonObject q = m.quote(x);
            hk.decorate(x, q);
            out.add(q);
        }
        return obj("symbol", out, "totalcount", list.size());
    }

    /** The quotes of the listed symbols, then those of the listed warrants and HK stock futures of a month. */
    private JsonObject quotes(JsonArray items) {
        JsonObject out = symbols(listed(items));
        JsonArray list = out.getAsJsonArray("symbol");
        for (JsonElement e : items) {
            JsonObject c = hk.quote(i(e.getAsJsonObject(), "market", -1), s(e.getAsJsonObject(), "code"));
            if (c != null) list.add(c);
        }
        out.addProperty("totalcount", list.size());
        return out;
    }

    private List<Sym> listed(JsonArray items) {
        List<Sym> out = new ArrayList<>();
        for (JsonElement e : items) {
            Sym x = sym(e.getAsJsonObject());
            if (x != null) out.add(x);
        }
        return out;
    }

    private static <T> List<T> slice(List<T> all, int from, int count) {
        int f = Math.max(0, Math.min(from, all.size()));
        int t = count <= 0 ? all.size() : Math.min(all.size(), f + count);
        return new ArrayList<>(all.subList(f, t));
    }

    private Object answer(int type, JsonElement d, JsonObject reply) {
        switch (type) {
            case 1: {
                int id = i(o(d), "connectionid", 0);
                reply.addProperty("connectionid", id != 0 ? id : connections.incrementAndGet());
                return new JsonObject();
            }
            case 50: {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(d)) out.add(m.marketInfo(i(e.getAsJsonObject(), "market", 0)));
                return obj("market", out);
            }
            case 51:
            case 82:
                return quotes(a(d));
            case 153:
                return quotes(o(d).has("symbol") ? o(d).getAsJsonArray("symbol") : new JsonArray());
            case 67: {
                JsonArray out = new JsonArray();
                for (Sym x : listed(a(d))) out.add(finance(x));
                return out;
            }
            case 64: {
                Sym x = sym(o(d));
                return x == null ? new JsonObject() : finance(x);
            }
            case 52: {
                JsonObject q = o(d);
                List<Sym> all = m.members(i(q, "marketid", 0), i(q, "idtype", 1));
                all.sort(Comparator.comparing((Sym x) -> x.code));
                return symbols(slice(all, i(q, "beginpos", 0), i(q, "count", 20)));
            }
            case 53:
                return ranking(o(d));
            case 56:
                return obj("submarket", futuresSubMarkets());
            case 58:
                return search(o(d));
            case 59: {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(d)) {
                    int id = i(e.getAsJsonObject(), "tradetimeid", 0);
                    JsonObject info = m.marketInfo(id);
                    int[][] sess = m.sessionsOf(id);
                    JsonArray times = new JsonArray();
                    times.add(obj("tradetimeid", id, "open", MarketData.gmt(sess[0][0]), "close", MarketData.gmt(sess[sess.length - 1][1]), "week", 31,
                            "time", info.get("openclosetime")));
                    out.add(obj("id", id, "time", times));
                }
                return obj("tradetime", out);
            }
            case 63:
                return blocks(o(d));
            case 65: {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(d)) {
                    int market = i(e.getAsJsonObject(), "market", 0);
                    // an index market counts the stocks of its exchange
                    out.add(upDown(market == 0 || market == 1000 ? m.exchangeStocks(market) : m.members(market, 1), "market", market));
                }
                return obj("res", out);
            }
            case 69: {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(d)) {
                    int block = i(e.getAsJsonObject(), "block", 0);
                    out.add(upDown(m.members(block, 3), "block", block));
                }
                return out;
            }
            case 70:
                return obj("market", i(o(d), "market", 0), "spreadtabledata", spreadTables(i(o(d), "market", 0)));
            case 71:
                return pairs(i(o(d), "flag", 0));
            case 74:
                return obj("linksymitem", linked(a(d)));
            case 76:
                return hk.brokerQueue(o(d));
            case 77:
                return hk.warrants(o(d));
            case 78:
                return dealCount(o(d));
            case 79:
            case 90:
                return hk.options(o(d), type == 90);
            case 87:
                return hk.related(o(d));
            case 89:
                return hk.optionGroups();
            case 91:
                return new JsonObject();
            case 150:
                return klines(o(d));
            case 151:
                return ticks(o(d));
            case 152: {
                Sym x = sym(o(d));
                return trend(x, o(d));
            }
            case 158: {
                Sym x = sym(o(d));
                return x == null ? new JsonArray() : fiveDayTrend(x, o(d));
            }
            default:
                return null;
        }
    }

    /** The list column (MarketData.sortValue's numbering) of a request 53 "type": 1 change %, 2 change,
     * 3 price, as the gainers/losers lists (1), the constituents' change % (1) and price (3) columns and
     * the related futures' sort (1, 2, 3) ask; from 4 on (4 amount, 5 volume, ...) the same. */
    static int column(int type) {
        return type == 1 ? 2 : type == 2 ? 3 : type == 3 ? 1 : type;
    }

    /** Request 53: the members of each listed market or block (warrants and bull/bear contracts from
     * HKHandlers), sorted by the field in "type" (see column), descending when "desc" is 1, then paged. */
    private JsonObject ranking(JsonObject q) {
        LinkedHashSet<Sym> set = new LinkedHashSet<>();
        for (JsonElement e : q.has("market") ? q.getAsJsonArray("market") : new JsonArray()) {
            JsonObject mk = e.getAsJsonObject();
            int id = i(mk, "marketid", 0);
            if (id == 2003 || id == 2004) return hk.warrantRanking(q, id);
            set.addAll(m.members(i(mk, "marketid", 0), i(mk, "idtype", 1)));
        }
        List<Sym> all = new ArrayList<>(set);
        int field = column(i(q, "type", 1));
        Comparator<Sym> cmp = field == 0 ? Comparator.comparing((Sym x) -> x.code)
                : Comparator.comparingDouble((Sym x) -> m.sortValue(x, field));
        if (i(q, "desc", 1) == 1) cmp = cmp.reversed();
        all.sort(cmp);
        return symbols(slice(all, i(q, "beginpos", 0), i(q, "count", 20)));
    }

    /** Request 58: symbols of the listed markets, and the Hong Kong ones (big market 2, which every session
     * holds: the app lists only the markets beyond it), whose code, pinyin initials or name hold the keyword. */
    private JsonObject search(JsonObject q) {
        String key = s(q, "code");
        if (key.isEmpty()) key = s(q, "name");
        String k = key.toUpperCase(Locale.ROOT);
        List<Integer> markets = new ArrayList<>();
        for (JsonElement e : q.has("market") ? q.getAsJsonArray("market") : new JsonArray()) {
            markets.add(i(e.getAsJsonObject(), "marketid", -1));
        }
        List<Sym> out = new ArrayList<>();
        for (Sym x : m.symbols) {
            if (!markets.isEmpty() && !markets.contains(x.market) && x.market / 1000 != 2) continue;
            if (!k.isEmpty() && (x.code.toUpperCase(Locale.ROOT).contains(k) || x.py.startsWith(k) || x.name.contains(key))) {
                out.add(x);
            }
        }
        return symbols(slice(out, 0, 20));
    }

    /** Request 71: flag 1 the A+H pairs (A share, then its H share) for the app's AH list, flag 0 the HK
     * stocks' US ADRs (HK stock, ADR, shares per ADR) for its ADR screen; each under the key that the app
     * reads for its flag. The pairs come from the symbols' "pair". */
    private JsonObject pairs(int flag) {
        JsonArray table = new JsonArray();
        table.add(row("market1", "code1", "market2", "code2", "rate"));
        for (Sym x : m.symbols) {
            Sym other = x.pair == null ? null : m.byKey.get(x.pair);
            if (other != null && (flag == 1) == (other.market < 2000)) {
                table.add(row(other.market, other.code, x.market, x.code, x.ratio));
            }
        }
        return obj(flag == 1 ? "ADR" : "AH", table);
    }

    private JsonArray futuresSubMarkets() {
        Map<Integer, JsonObject> out = new TreeMap<>();
        for (Sym x : m.symbols) {
            if ("future".equals(x.kind)) {
                String name = m.marketNames.getOrDefault(x.market, "");
                out.putIfAbsent(x.market, obj("submarketid", x.market, "submarketname", name,
                        "submarkettname", name, "tradecode", String.valueOf(x.market), "py", "", "market", x.market));
            }
        }
        return StandInServer.arr(out.values());
    }

    private JsonObject blocks(JsonObject q) {
        int id = i(q, "blockid", 0);
        List<JsonObject> all = new ArrayList<>();
        for (Block b : m.blocks) {
            if (id == 0 || b.id == id || b.type == id) {
                all.add(obj("blockid", b.id, "name", b.name, "symcount", b.members.size(), "parentid", b.type, "type", b.type));
            }
        }
        return obj("block", StandInServer.arr(slice(all, i(q, "beginpos", 0), i(q, "count", 0))));
    }

    private JsonObject upDown(List<Sym> list, String key, int id) {
        int up = 0, down = 0, flat = 0;
        for (Sym x : list) {
            double c = x.now() - x.lastClose();
            if (c > 0) up++; else if (c < 0) down++; else flat++;
        }
        return obj(key, id, "up", up, "down", down, "flat", flat);
    }

    private JsonArray spreadTables(int market) {
        JsonArray out = new JsonArray();
        JsonObject all = m.config.getAsJsonObject("spreadTables");
        if (all != null && all.has(String.valueOf(market))) {
            JsonArray steps = all.getAsJsonArray(String.valueOf(market));
            JsonArray table = new JsonArray();
            for (JsonElement e : steps) {
                JsonArray st = e.getAsJsonArray();
                table.add(obj("price", st.get(0), "spreadvalue", st.get(1)));
            }
            out.add(obj("code", "A", "numofitems", table.size(), "pricefrom", 0.01, "size", table.size(), "spreadtable", table));
        }
        return out;
    }

    /** Request 74: the futures under an index's code, or the index of a futures code. */
    private JsonArray linked(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject q = e.getAsJsonObject();
            Sym self = sym(q);
            for (Sym x : m.symbols) {
                boolean future = "future".equals(x.kind) || self != null && "future".equals(self.kind);
                if (future && x.code.equals(s(q, "code")) && x.market != i(q, "market", -1)) {
                    out.add(obj("market", x.market, "code", x.code));
                }
            }
        }
        return out;
    }

    /** Request 78: volume at each price of today, split into active buys and sells. */
    private JsonObject dealCount(JsonObject q) {
        Sym x = sym(q);
        JsonArray out = new JsonArray();
        if (x != null) {
            TreeMap<Double, double[]> byPrice = new TreeMap<>();
            for (int k = 0; k < x.p.length; k++) {
                double[] b = byPrice.computeIfAbsent(x.p[k], p -> new double[3]);
                boolean buy = k == 0 ? x.p[0] >= x.lastClose() : x.p[k] >= x.p[k - 1];
                b[buy ? 0 : 1] += x.v[k];
                b[2] += x.v[k];
            }
            for (Map.Entry<Double, double[]> e : byPrice.descendingMap().entrySet()) {
                out.add(obj("price", e.getKey(), "bvolumn", e.getValue()[0], "svolumn", e.getValue()[1], "avolumn", e.getValue()[2]));
            }
        }
        return obj("market", i(q, "market", 0), "code", s(q, "code"), "dealcount", out);
    }

    /** Request 150: bars of the K-line type, walking back from time0 (bars strictly before it) when
     * time0 is given, at most count of them (day, week and month bars: count of them, going back before the
     * data's first day); minute bars reach back into the past days. */
    private JsonObject klines(JsonObject q) {
        Sym x = sym(q);
        JsonArray table = new JsonArray();
        table.add(MarketData.header("time", "open", "high", "low", "close", "volume", "amount"));
        String first = "";
        if (x != null) {
            String until = normalize(s(q, "time0"));
            List<Bar> bars = m.klines(x, i(q, "klinetype", 10), until);
            first = bars.isEmpty() ? "" : bars.get(0).time;
            List<Bar> picked = new ArrayList<>();
            for (Bar b : bars) {
                if (until.isEmpty() || b.time.compareTo(until) < 0) picked.add(b);
            }
            int count = i(q, "count", 240), type = i(q, "klinetype", 10);
            // the count asked for: day, week and month bars go on before the first one, the data's days moved
            // back to end before its day, week or month
            while (picked.size() < count && (type == 10 || type == 11 || type == 20)) {
                LocalDate d = LocalDate.parse((picked.isEmpty() ? until : picked.get(0).time).substring(0, 10));
                d = type == 11 ? d.with(DayOfWeek.MONDAY) : type == 20 ? d.withDayOfMonth(1) : d;
                List<Bar> earlier = m.klines(x, type, d.minusDays(1) + " 00:00:00");
                picked.addAll(0, earlier.subList(Math.max(0, earlier.size() - (count - picked.size())), earlier.size()));
            }
            for (Bar b : picked.subList(Math.max(0, picked.size() - Math.max(1, count)), picked.size())) table.add(b.row(x.dec));
        }
        return obj("lastoldtime", first, "weight", i(q, "weight", 1), "market", i(q, "market", 0), "code", s(q, "code"),
                "klinetype", i(q, "klinetype", 10), "kline", table);
    }

    /** A time of the form yyyy-M-d H:m:s made comparable to yyyy-MM-dd HH:mm:ss; empty if it doesn't parse. */
    static String normalize(String t) {
        try {
            String[] dt = t.trim().split(" ");
            String[] d = dt[0].split("-");
            String[] h = dt.length > 1 ? dt[1].split(":") : new String[]{"0", "0", "0"};
            return LocalDateTime.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]),
                    Integer.parseInt(h[0]), Integer.parseInt(h[1]), h.length > 2 ? Integer.parseInt(h[2]) : 0)
                    .format(MarketData.TIME);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private boolean isToday(Sym x, JsonObject q) {
        String day = normalize(s(q, "day"));
        return day.isEmpty() || day.startsWith(x.day.toString());
    }

    /** Request 151: today's ticks (one a minute), timevalue0 ticks back from the newest (timetype 12: up to
     * timevalue0 seconds into the day, as the tick times give it), timevalue1 of them. */
    private JsonObject ticks(JsonObject q) {
        Sym x = sym(q);
        JsonArray table = new JsonArray();
        table.add(MarketData.header("time", "millisecond", "flag", "price", "volume", "amount", "type"));
        if (x != null && isToday(x, q)) {
            int n = x.p.length;
            int end = Math.max(0, n - Math.max(0, i(q, "timevalue0", 0)));
            if (i(q, "timetype", 2) == 12) {
                int upTo = i(q, "timevalue0", 0);
                end = 0;
                while (end < n && MarketData.quoteMinute(x.day, x.minute[end]) * 60 <= upTo) end++;
            }
            int count = i(q, "timevalue1", 50);
            for (int k = Math.max(0, end - Math.max(1, count)); k < end; k++) {
                double prev = k == 0 ? x.lastClose() : x.p[k - 1];
                table.add(row(MarketData.quoteTime(x.day, x.minute[k]), 0, x.p[k] >= prev ? 1 : 2, x.p[k], x.v[k],
                        Math.round(x.p[k] * x.v[k]), 0));
            }
        }
        return obj("prevclose", x == null ? 0 : x.lastClose(), "prevsettle", x == null ? 0 : x.lastClose(),
                "lasthold", 0, "market", i(q, "market", 0), "code", s(q, "code"),
                "day", MarketData.tradeDay(x == null ? m.today : x.day), "tick", table);
    }

    /** Request 152: the time-share of the day: minute of day (GMT), price, average price, volume, amount. */
    JsonObject trend(Sym x, JsonObject q) {
        boolean today = x != null && isToday(x, q);
        return trendSet(x, q, today ? x.p : new double[0], today ? x.v : new double[0], today ? x.minute : new int[0],
                x == null ? 0 : x.lastClose(), (x == null ? m.today : x.day).toString(), false);
    }

    /** A time-share set of one day; newestFirst puts the rows in the order that the five-day parser reverses. */
    private JsonObject trendSet(Sym x, JsonObject q, double[] p, double[] v, int[] minute, double prevClose, String day,
                                boolean newestFirst) {
        List<JsonArray> rows = new ArrayList<>();
        LocalDate date = LocalDate.parse(day);
        double vol = 0, amount = 0;
        for (int k = 0; k < p.length; k++) {
            vol += v[k];
            amount += p[k] * v[k];
            rows.add(row(MarketData.quoteMinute(date, minute[k]), p[k], vol > 0 ? MarketData.round(amount / vol, x.dec + 1) : p[k], v[k], Math.round(p[k] * v[k])));
        }
        if (newestFirst) java.util.Collections.reverse(rows);
        JsonArray table = new JsonArray();
        table.add(MarketData.header("minute", "now", "avg", "volume", "amount"));
        for (JsonArray r : rows) table.add(r);
        return obj("prevclose", prevClose, "prevsettle", prevClose, "day", MarketData.tradeDay(java.time.LocalDate.parse(day)),
                "market", i(q, "market", 0), "code", s(q, "code"), "trend", table);
    }

    /** Request 158: the time-share of the last five trade days up to the asked day, newest first. Today's is
     * its traded minutes; a past day's is the stored minute shape scaled to that day's daily bar. */
    private JsonArray fiveDayTrend(Sym x, JsonObject q) {
        String asked = normalize(s(q, "day"));
        int end = x.bars.length;  // the index of today, one past the stored bars
        for (int k = 0; k < x.days.length; k++) {
            if (!asked.isEmpty() && asked.startsWith(x.days[k])) end = k;
        }
        JsonArray out = new JsonArray();
        for (int k = end; k >= 0 && k > end - 5; k--) {
            double prev = k > 0 ? x.bars[k - 1][3] : x.bars[0][0];
            if (k == x.bars.length) {
                out.add(trendSet(x, q, x.p, x.v, x.minute, prev, x.day.toString(), true));
            } else {
                double[][] day = m.scaledMinutes(x, x.bars[k]);
                out.add(trendSet(x, q, day[0], day[1], x.allMinute, prev, x.days[k], true));
            }
        }
        return out;
    }

    /** The Finance object (requests 64 and 67) from the symbol's shares, earnings and bars. */
    private JsonObject finance(Sym x) {
        List<Bar> days = m.dailyBars(x);
        double hi = 0, lo = Double.MAX_VALUE, vol = 0;
        for (Bar b : days) {
            hi = Math.max(hi, b.h);
            lo = Math.min(lo, b.l);
            vol += b.v;
        }
        JsonObject f = obj("market", x.market, "code", x.code, "showunit", x.market < 2000 ? "元" : "港元",
                "reportdate", m.today.getYear() - 1 + "-12-31", "currencycode", x.market < 2000 ? "CNY" : "HKD",
                "yearhigh", hi, "yearlow", lo, "week52high", hi, "week52low", lo,
                "avgvolume", Math.round(vol / days.size()), "ma10", ma(days, 10), "ma20", ma(days, 20), "ma50", ma(days, 50));
        if (x.isStock()) {
            f.addProperty("allcapital", x.shares);
            f.addProperty("circcapital", x.shares);
            f.addProperty("marketcap", Math.round(x.shares * x.now()));
            f.addProperty("perincome", x.eps);
            f.addProperty("incomeseason", 4);
        }
        return f;
    }

    private static double ma(List<Bar> days, int n) {
        double s = 0;
        int k = Math.min(n, days.size());
        for (int i = days.size() - k; i < days.size(); i++) s += days.get(i).c;
        return MarketData.round(s / k, 3);
    }
}
