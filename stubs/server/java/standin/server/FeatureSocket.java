// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import standin.server.MarketData.Block;
import standin.server.MarketData.Flow;
import standin.server.MarketData.Sym;

import static standin.server.StandInServer.obj;

/**
 * STAND-IN: the feature WebSocket of the stand-in server (money flow, hot blocks, constituents,
 * stock-picking pools, advance/decline and big-order rankings). Requests are
 * {"ReqType","ReqID","Data"}; replies echo ReqType and ReqID and carry Status (also as "status"),
 * Msg and Data, computed from today's minutes and the daily bars. Money flow counts each minute as
 * one order (see MarketData.flow).
 */
final class FeatureSocket extends LoopbackSocket {
    private static final String[] SIZE = {"ExBig", "Big", "Mid", "Small"};

    FeatureSocket(StandInServer s, int port) {
        super(s, port);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        StandInServer.log("feature socket: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject req;
        try {
            req = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int type = req.has("ReqType") ? req.get("ReqType").getAsInt() : -1;
        JsonElement d = req.get("Data");
        if (d != null && d.isJsonPrimitive()) {
            try {
                d = JsonParser.parseString(d.getAsString());
            } catch (RuntimeException e) {
                d = new JsonObject();
            }
        }
        JsonObject reply = obj("ReqType", type, "ReqID", req.get("ReqID"), "Status", 0, "status", 0, "Msg", "");
        try {
            Object out = answer(type, d == null ? new JsonObject() : d);
            if (out == null) {
                reply.addProperty("Status", 1);
                reply.addProperty("status", 1);
                reply.addProperty("Msg", "unsupported ReqType " + type);
            } else {
                reply.add("Data", StandInServer.toJson(out));
            }
        } catch (RuntimeException e) {
            reply.addProperty("Status", 2);
            reply.addProperty("status", 2);
            reply.addProperty("Msg", String.valueOf(e));
        }
        conn.send(reply.toString());
    }

    private static JsonObject o(JsonElement d) {
        return d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray a(JsonElement d) {
        return d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
    }

    /** Numbers may come as strings ("15") or be missing. */
    private static long n(JsonObject o, String k, long def) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? def : (long) Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Sym sym(JsonObject o) {
        return m.sym((int) n(o, "Market", -1), s(o, "Code"));
    }

    private List<Sym> listed(JsonArray items) {
        List<Sym> out = new ArrayList<>();
        for (JsonElement e : items) {
            Sym x = sym(e.getAsJsonObject());
            if (x != null) out.add(x);
        }
        return out;
    }

    private static <T> List<T> slice(List<T> all, long from, long count) {
        int f = (int) Math.max(0, Math.min(from, all.size()));
        int t = count <= 0 ? all.size() : (int) Math.min(all.size(), f + count);
        return new ArrayList<>(all.subList(f, t));
    }

    private List<Sym> stocks() {
        List<Sym> out = new ArrayList<>();
        for (Sym x : m.symbols) if (x.isStock()) out.add(x);
        return out;
    }

    private static double mainNet(Sym x) {
        Flow f = MarketData.flow(x, x.p.length);
        return f.net(0) + f.net(1);
    }

    private Object answer(int type, JsonElement d) {
        switch (type) {
            case 1200: {
                JsonArray out = new JsonArray();
                for (Sym x : listed(a(d))) out.add(stockFund(x));
                return out;
            }
            case 1201: {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(d)) {
                    Block b = m.block((int) n(e.getAsJsonObject(), "BlockID", 0));
                    if (b != null && !b.members.isEmpty()) out.add(hotStock(lead(b), b));
                }
                return out;
            }
            case 1203:
                return hotBlocks(o(d));
            case 1206:
            case 1224: {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(d)) {
                    Sym x = sym(e.getAsJsonObject());
                    if (x != null) fundTicks(x, n(e.getAsJsonObject(), "TimeBase", 1), out);
                }
                return out;
            }
            case 1225:
                return blockFunds(o(d));
            case 1253: {
                JsonArray out = new JsonArray();
                Sym x = sym(o(d));
                for (Block b : m.blocks) {
                    if (x != null && b.type == 3 && b.members.contains(x)) {
                        out.add(hotStock(x, b));
                        break;
                    }
                }
                return out;
            }
            case 1254:
                return handicap(o(d));
            case 1255:
                return abnormalFund(o(d));
            case 1272:
                return constituents(o(d));
            case 1207:
            case 1415:
                return pool(o(d), type == 1415);
            case 1260:
                return upEvenDown(o(d));
            case 1269: {
                JsonObject q = o(d);
                List<Sym> all = stocks();
                long mt = n(q, "MarketType", 0);
                all.removeIf(x -> mt == 1 && !m.exchangeStocks(0).contains(x) || mt == 2 && !m.exchangeStocks(1000).contains(x)
                        || mt == 3 && x.market < 2000);
                Comparator<Sym> cmp = Comparator.comparingDouble(FeatureSocket::mainNet);
                all.sort(n(q, "Desc", 1) == 1 ? cmp.reversed() : cmp);
                JsonArray list = new JsonArray();
                for (Sym x : slice(all, n(q, "BeginPos", 0), n(q, "Count", 20))) {
                    list.add(obj("Market", x.market, "Code", x.code, "Value", Math.round(mainNet(x))));
                }
                return obj("CurCount", all.size(), "HSSortLists", list);
            }
            default:
                return null;
        }
    }

    /** StockFund: today's flow by order size, with the rises (as ratios, which the app shows as percent) over 5, 20 and all bars and the trends they give. */
    private JsonObject stockFund(Sym x) {
        Flow f = MarketData.flow(x, x.p.length);
        JsonObject o = obj("Market", x.market, "Code", x.code, "Name", x.name, "RiseRate", MarketData.round(x.changePct() / 100, 4), "Close", x.now(),
                "Time", m.serverEpoch(), "WeekRise", MarketData.round(x.rise(5) / 100, 4), "MonthRise", MarketData.round(x.rise(20) / 100, 4),
                "AnnualRise", MarketData.round(x.rise(x.bars.length) / 100, 4), "BlockName", blockName(x), "chooseMaxRate", 0,
                "AllNetAmount", Math.round(f.allBuy() - f.allSell()), "CapticalFlow", Math.round(f.net(0) + f.net(1)),
                "Short", trend(x.rise(5)), "Mid", trend(x.rise(20)));
        for (int k = 0; k < 4; k++) {
            o.addProperty(SIZE[k] + "NetAmount", Math.round(f.net(k)));
            o.addProperty(SIZE[k] + "BuyAmount", Math.round(f.buyAmount[k]));
            o.addProperty(SIZE[k] + "SellAmount", Math.round(f.sellAmount[k]));
            o.addProperty(SIZE[k] + "NetAmountProportion", f.total() == 0 ? 0 : MarketData.round(f.net(k) / f.total() * 100, 2));
            o.addProperty(SIZE[k] + "NetTotalAmount", Math.round(f.net(k)));
            o.addProperty(SIZE[k] + "NetTotalAmountProportion", f.total() == 0 ? 0 : MarketData.round(f.net(k) / f.total() * 100, 2));
        }
        return o;
    }

    /** Short and Mid trend codes: "0" rising over 2 %, "1" falling over 2 %, "2" in between. */
    private static String trend(double rise) {
        return rise > 2 ? "0" : rise < -2 ? "1" : "2";
    }

    private String blockName(Sym x) {
        for (Block b : m.blocks) if (b.type == 3 && b.members.contains(x)) return b.name;
        return "";
    }

    private static Sym lead(Block b) {
        Sym lead = b.members.get(0);
        for (Sym x : b.members) if (x.changePct() > lead.changePct()) lead = x;
        return lead;
    }

    /** HotStock: a block's figures (averages over its members) with one member stock x; rises as ratios (0.0123 = 1.23%). */
    private JsonObject hotStock(Sym x, Block b) {
        double week = 0, month = 0, year = 0, flow = 0;
        int up = 0, down = 0;
        for (Sym y : b.members) {
            week += y.rise(5) / b.members.size();
            month += y.rise(20) / b.members.size();
            year += y.rise(y.bars.length) / b.members.size();
            flow += mainNet(y);
            if (y.changePct() > 0) up++; else if (y.changePct() < 0) down++;
        }
        return obj("BlockID", b.id, "Market", x.market, "Code", x.code, "StrName", x.name, "BlockName", b.name,
                "BlockName_T", b.name, "AvgRise", MarketData.round(b.avgRise() / 100, 4), "StockRise", MarketData.round(x.changePct() / 100, 4),
                "WeekRise", MarketData.round(week / 100, 4), "MonthRise", MarketData.round(month / 100, 4), "AnnualRise", MarketData.round(year / 100, 4),
                "CapticalFlow", Math.round(flow), "RiseCounts", up, "FallCounts", down);
    }

    /** 1203: the blocks of the category BlockID (a block's type: 3 industry, 4 region, 5 concept, 7 style;
     * 0 for all but the index constituent lists) by average rise, the sort field Type 201 that the app sends. */
    private JsonArray hotBlocks(JsonObject q) {
        long id = n(q, "BlockID", 0);
        List<Block> list = new ArrayList<>();
        for (Block b : m.blocks) if (id == 0 ? b.type < 8 : b.type == id) list.add(b);  // 8 connect lists, 77 index constituents
        Comparator<Block> cmp = Comparator.comparingDouble(Block::avgRise);
        list.sort(n(q, "Desc", 1) == 0 ? cmp : cmp.reversed());
        JsonArray out = new JsonArray();
        for (Block b : slice(list, n(q, "StartPos", 0), n(q, "Count", 0))) {
            Sym lead = null;
            for (Sym x : b.members) if (lead == null || x.changePct() > lead.changePct()) lead = x;
            int up = 0;
            for (Sym x : b.members) if (x.changePct() > 0) up++;
            out.add(obj("BlockID", b.id, "BlockName", b.name, "BlockName_T", b.name, "Type", b.type,
                    "AvgRise", MarketData.round(b.avgRise() / 100, 4), "UpCount", up, "DownCount", b.members.size() - up,
                    "Market", lead == null ? null : lead.market, "Code", lead == null ? null : lead.code,
                    "StrName", lead == null ? null : lead.name));
        }
        return out;
    }

    /** StockFundTick rows every TimeBase minutes (at most 60 rows, the app takes 128 KiB a message),
     * the amounts summed from the open. */
    private void fundTicks(Sym x, long timeBase, JsonArray out) {
        int step = (int) Math.max(Math.max(1, timeBase), (x.p.length + 59) / 60);
        for (int upTo = step; upTo < x.p.length + step; upTo += step) {
            int i = Math.min(upTo, x.p.length);
            Flow f = MarketData.flow(x, i);
            JsonObject o = obj("Market", x.market, "Code", x.code, "Time", m.epochOf(x.minute[i - 1]), "PriceNew", x.p[i - 1],
                    "AllBuyAmount", Math.round(f.allBuy()), "AllSellAmount", Math.round(f.allSell()), "TradeTimes", f.trades,
                    "BuyRate", f.total() == 0 ? 0 : MarketData.round(f.allBuy() / f.total() * 100, 2));
            for (int k = 0; k < 4; k++) {
                o.addProperty(SIZE[k] + "BuyAmount", Math.round(f.buyAmount[k]));
                o.addProperty(SIZE[k] + "SellAmount", Math.round(f.sellAmount[k]));
                o.addProperty(SIZE[k] + "BuyVol", Math.round(f.buyVol[k]));
                o.addProperty(SIZE[k] + "SellVol", Math.round(f.sellVol[k]));
            }
            out.add(o);
        }
    }

    /** The field that a 1225 Type ranks by (the big-order ranking's groups); main net amount otherwise. */
    private static double rankValue(Sym x, long type) {
        Flow f = MarketData.flow(x, x.p.length);
        switch ((int) type) {
            case 111: return f.buyAmount[0];
            case 113: return f.buyAmount[1];
            case 125: return (f.buyVol[0] + f.sellVol[0]) / Math.max(1, x.shares);
            case 126: return (f.buyVol[1] + f.sellVol[1]) / Math.max(1, x.shares);
            case 128: return f.trades;
            case 129: return x.amount() / f.trades;
            case 130: return x.volume() / f.trades;
            case 131: return f.total() == 0 ? 0 : f.allBuy() / f.total();
            default: return mainNet(x);
        }
    }

    /** 1225: StockFundBlock rows for the members of the listed blocks or markets, ranked by the field of Type.
     * Turnovers (ExBigChange, BigChange) and BuyRate are fractions. */
    private JsonArray blockFunds(JsonObject q) {
        LinkedHashSet<Sym> set = new LinkedHashSet<>();
        for (String id : s(q, "BlockID").split(",")) {
            try {
                int v = Integer.parseInt(id.trim());
                if (v == 1999 || v == 2040) set.addAll(m.exchangeStocks(v == 1999 ? 0 : 1000));  // the big-order ranking's Shanghai and Shenzhen A lists
                else set.addAll(m.block(v) != null ? m.members(v, 3) : m.members(v, 1));
            } catch (NumberFormatException ignored) {
            }
        }
        List<Sym> all = new ArrayList<>(set);
        long type = n(q, "Type", 0);
        Comparator<Sym> cmp = Comparator.comparingDouble(x -> rankValue(x, type));
        all.sort(n(q, "Desc", 1) == 0 ? cmp : cmp.reversed());
        JsonArray out = new JsonArray();
        for (Sym x : slice(all, n(q, "StartPos", 0), n(q, "Count", 20))) {
            Flow f = MarketData.flow(x, x.p.length);
            JsonObject o = obj("Market", x.market, "Code", x.code, "Name", x.name, "Now", x.now(), "Time", m.serverEpoch(),
                    "TotalBuyAmount", Math.round(f.allBuy()), "TotalSellAmount", Math.round(f.allSell()),
                    "BuyRate", MarketData.round(rankValue(x, 131), 4),
                    "TradeCounts", f.trades, "StockPerTrade", Math.round(x.volume() / f.trades),
                    "AmountPerTrade", Math.round(x.amount() / f.trades),
                    "BigChange", MarketData.round(rankValue(x, 126), 6),
                    "ExBigChange", MarketData.round(rankValue(x, 125), 6));
            for (int k = 0; k < 4; k++) {
                o.addProperty(SIZE[k] + "NetAmount", Math.round(f.net(k)));
                o.addProperty(SIZE[k] + "BuyAmount", Math.round(f.buyAmount[k]));
                o.addProperty(SIZE[k] + "SellAmount", Math.round(f.sellAmount[k]));
                o.addProperty(SIZE[k] + "NetVol", Math.round(f.buyVol[k] - f.sellVol[k]));
            }
            out.add(o);
        }
        return out;
    }

    /** 1254: volume at each price of today, active buys and sells. */
    private JsonArray handicap(JsonObject q) {
        Sym x = sym(q);
        JsonArray out = new JsonArray();
        if (x == null) return out;
        java.util.TreeMap<Double, double[]> byPrice = new java.util.TreeMap<>();
        for (int i = 0; i < x.p.length; i++) {
            double[] b = byPrice.computeIfAbsent(x.p[i], p -> new double[2]);
            b[(i == 0 ? x.p[0] >= x.lastClose() : x.p[i] >= x.p[i - 1]) ? 0 : 1] += x.v[i];
        }
        for (java.util.Map.Entry<Double, double[]> e : byPrice.descendingMap().entrySet()) {
            double[] b = e.getValue();
            out.add(obj("time", m.serverEpoch(), "price", e.getKey(), "buy", b[0], "sell", b[1], "buysell", b[0] - b[1],
                    "unmateched", 0));
        }
        return out;
    }

    /** 1255: main-force flow of a market (7700: the Hang Seng Index constituents, block 3005;
     * or of the listed codes when Market is -1). */
    private JsonArray abnormalFund(JsonObject q) {
        long market = n(q, "Market", -1);
        List<Sym> all = market == -1 ? listed(q.has("ListCode") ? q.getAsJsonArray("ListCode") : new JsonArray())
                : market == 7700 ? m.members(3005, 3) : m.members((int) market, 1);
        Comparator<Sym> cmp = Comparator.comparingDouble(FeatureSocket::mainNet);
        all.sort(n(q, "SortType", 1) == 0 ? cmp : cmp.reversed());
        JsonArray out = new JsonArray();
        for (Sym x : slice(all, n(q, "Pos", 0), n(q, "Count", 20))) {
            Flow f = MarketData.flow(x, x.p.length);
            double buy = f.buyVol[0] + f.buyVol[1], sell = f.sellVol[0] + f.sellVol[1];
            out.add(obj("code", x.code, "market", x.market, "price", x.now(), "rise", MarketData.round(x.changePct(), 2),
                    "buyVol", Math.round(buy), "sellVol", Math.round(sell),
                    "buyRate", buy + sell == 0 ? 0 : MarketData.round(buy / (buy + sell) * 100, 2),
                    "sellRate", buy + sell == 0 ? 0 : MarketData.round(sell / (buy + sell) * 100, 2),
                    "captical", Math.round(mainNet(x))));
        }
        return out;
    }

    /** 1272: the constituents of an index (the block whose name ends with its code) or of a block id, sorted. */
    private JsonObject constituents(JsonObject q) {
        String code = s(q, "Code");
        Block found = null;
        for (Block b : m.blocks) if (b.name.endsWith(code) || String.valueOf(b.id).equals(code)) found = b;
        List<Sym> all = found == null ? new ArrayList<>() : new ArrayList<>(found.members);
        int field = (int) n(q, "SortType", 2);
        Comparator<Sym> cmp = Comparator.comparingDouble(x -> m.sortValue(x, field));
        all.sort(n(q, "Desc", 1) == 0 ? cmp : cmp.reversed());
        JsonArray list = new JsonArray();
        for (Sym x : slice(all, n(q, "BeginPos", 0), n(q, "Count", 20))) list.add(obj("Market", x.market, "Code", x.code));
        return obj("SortLists", list, "Total", all.size());
    }

    /** The minute a pool's rule first holds for a stock, or -1. Rules by the lowest set bit of Type:
     * 0 crossing above the 5-day average, 1 a minute volume over three times the mean, 2 a new 20-day high. */
    static int hit(Sym x, long poolType) {
        int rule = Long.numberOfTrailingZeros(poolType == 0 ? 1 : poolType) % 3;
        int nb = x.bars.length;
        double ma5 = 0, high20 = 0, meanVol = x.volume() / x.p.length;
        for (int i = nb - 5; i < nb; i++) ma5 += x.bars[i][3] / 5;
        for (int i = Math.max(0, nb - 20); i < nb; i++) high20 = Math.max(high20, x.bars[i][1]);
        for (int i = 1; i < x.p.length; i++) {
            if (rule == 0 && x.p[i - 1] < ma5 && x.p[i] >= ma5) return i;
            if (rule == 1 && x.v[i] > 3 * meanVol) return i;
            if (rule == 2 && x.p[i] > high20) return i;
        }
        return -1;
    }

    /** The daily form of hit on past bar d: the price at which the pool's rule held that day, or NaN. The day's
     * range reaching the 5-day average from below, a volume over three times the 20-day mean, a new 20-day high. */
    static double hitOn(Sym x, long poolType, int d) {
        if (d == 0) return Double.NaN;
        int rule = Long.numberOfTrailingZeros(poolType == 0 ? 1 : poolType) % 3;
        int n5 = Math.min(5, d), n20 = Math.min(20, d);
        double ma5 = 0, high20 = 0, vol20 = 0;
        for (int i = d - n5; i < d; i++) ma5 += x.bars[i][3] / n5;
        for (int i = d - n20; i < d; i++) {
            high20 = Math.max(high20, x.bars[i][1]);
            vol20 += x.bars[i][4] / n20;
        }
        double[] b = x.bars[d];
        if (rule == 0 && b[2] < ma5 && b[1] >= ma5) return MarketData.round(ma5, x.dec);
        if (rule == 1 && b[4] > 3 * vol20) return b[3];
        if (rule == 2 && b[1] > high20) return high20;
        return Double.NaN;
    }

    /** 1207 and 1415 for a past day (Time, epoch seconds): the picks of the last bar at or before that day, hit
     * at its close. */
    private List<JsonObject> pastPicks(long type, long time, boolean withQuote) {
        String day = java.time.Instant.ofEpochSecond(time).atZone(MarketData.ZONE).toLocalDate().toString();
        List<JsonObject> body = new ArrayList<>();
        for (Sym x : stocks()) {
            int d = -1;
            for (int i = 0; i < x.days.length; i++) if (x.days[i].compareTo(day) <= 0) d = i;
            double price = d < 0 ? Double.NaN : hitOn(x, type, d);
            if (Double.isNaN(price)) continue;
            double max = x.high();
            for (int i = d + 1; i < x.bars.length; i++) max = Math.max(max, x.bars[i][1]);
            double maxRate = MarketData.round((max - price) / price * 100, 2);
            body.add(withQuote
                    ? obj("Market", x.market, "Code", x.code, "Name", x.name, "SelTime", java.time.LocalDate.parse(x.days[d])
                    .atTime(15, 0).atZone(MarketData.ZONE).toEpochSecond(), "SelPrice", price, "price", x.now(),
                    "RiseRate", MarketData.round(x.changePct(), 2), "chooseMaxRate", maxRate)
                    : obj("Market", x.market, "Code", x.code, "HitTime", x.days[d] + " 15:00:00", "HitPrice", price,
                    "chooseMaxRate", maxRate));
        }
        return body;
    }

    /** 1207 and 1415: the stocks that the pool's rule picks today (or on the day of a past Time), with the hit
     * time and price; 1415 with their quote, paged. */
    private JsonObject pool(JsonObject q, boolean withQuote) {
        long type = n(q, "Type", 0), time = n(q, "Time", 0);
        if (time > 0 && time < m.today.atStartOfDay(MarketData.ZONE).toEpochSecond()) {
            List<JsonObject> past = pastPicks(type, time, withQuote);
            return obj("Type", type, "Time", time, "Body", StandInServer.arr(withQuote
                    ? slice(past, n(q, "StartPos", 0), n(q, "Count", 0)) : past));
        }
        List<JsonObject> body = new ArrayList<>();
        for (Sym x : stocks()) {
            int i = hit(x, type);
            if (i < 0) continue;
            double max = x.p[i];
            for (int k = i; k < x.p.length; k++) max = Math.max(max, x.p[k]);
            double maxRate = MarketData.round((max - x.p[i]) / x.p[i] * 100, 2);
            JsonObject o = withQuote
                    ? obj("Market", x.market, "Code", x.code, "Name", x.name, "SelTime", m.epochOf(x.minute[i]),
                    "SelPrice", x.p[i], "price", x.now(), "RiseRate", MarketData.round(x.changePct(), 2), "chooseMaxRate", maxRate)
                    : obj("Market", x.market, "Code", x.code, "HitTime", m.timeOf(x.minute[i]).format(MarketData.TIME),
                    "HitPrice", x.p[i], "chooseMaxRate", maxRate);
            body.add(o);
        }
        List<JsonObject> page = withQuote ? slice(body, n(q, "StartPos", 0), n(q, "Count", 0)) : body;
        return obj("Type", type, "Time", n(q, "Time", m.serverEpoch()), "Body", StandInServer.arr(page));
    }

    /** 1260: counts of rising, flat and falling stocks by change band; per trade day (Type 0) or per half hour today,
     * the last one up to the current minute. */
    private JsonObject upEvenDown(JsonObject q) {
        int market = (int) n(q, "Market", 0);
        List<Sym> list = new ArrayList<>();
        for (Sym x : stocks()) {
            if (market < 0 || x.market == market || m.members(market, 1).contains(x)
                    || (market == 0 || market == 1000) && m.exchangeStocks(market).contains(x)) list.add(x);
        }
        if (list.isEmpty()) list = stocks();
        JsonArray stat = new JsonArray();
        if (n(q, "Type", 0) == 0) {
            int nb = list.get(0).bars.length;
            for (int d = Math.max(1, nb - 19); d <= nb; d++) {
                double[] pct = new double[list.size()];
                long time = 0;
                for (int k = 0; k < list.size(); k++) {
                    Sym x = list.get(k);
                    double prev = x.bars[d - 1][3], close = d == nb ? x.now() : x.bars[d][3];
                    pct[k] = (close - prev) / prev * 100;
                    time = d == nb ? m.serverEpoch()
                            : java.time.LocalDate.parse(x.days[d]).atTime(15, 0).atZone(MarketData.ZONE).toEpochSecond();
                }
                stat.add(bands(pct, time));
            }
        } else {
            Sym first = list.get(0);
            for (int end = 30; end < first.p.length + 30; end += 30) {  // each half hour, the current one so far
                int i = Math.min(end, first.p.length) - 1;
                double[] pct = new double[list.size()];
                for (int k = 0; k < list.size(); k++) {
                    Sym x = list.get(k);
                    int j = Math.min(i, x.p.length - 1);
                    pct[k] = (x.p[j] - x.lastClose()) / x.lastClose() * 100;
                }
                stat.add(bands(pct, m.epochOf(first.minute[i])));
            }
        }
        return obj("Market", market, "Code", s(q, "Code"), "Type", n(q, "Type", 0), "StaticList", stat);
    }

    private static JsonObject bands(double[] pct, long time) {
        int[] c = new int[13];
        for (double p : pct) {
            if (p >= 9.9) c[0]++;
            if (p <= -9.9) c[1]++;
            if (p > 0) c[2]++; else if (p < 0) c[4]++; else c[3]++;
            if (p >= 7 && p < 9.9) c[5]++;
            if (p >= 5 && p < 7) c[6]++;
            if (p >= 2 && p < 5) c[7]++;
            if (p > 0 && p < 2) c[8]++;
            if (p <= -7 && p > -9.9) c[9]++;
            if (p <= -5 && p > -7) c[10]++;
            if (p <= -2 && p > -5) c[11]++;
            if (p < 0 && p > -2) c[12]++;
        }
        return obj("Time", time, "RasieLimit", c[0], "FallLimit", c[1], "Raise", c[2], "NoChange", c[3], "Fall", c[4],
                "Rasie7ToLimit", c[5], "Rasie5To7", c[6], "Rasie2To5", c[7], "Rasie0To2", c[8],
                "Fall7ToLimit", c[9], "Fall5To7", c[10], "Fall2To5", c[11], "Fall0To2", c[12]);
    }
}
