// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.server.MarketData.Sym;

import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.str;

/**
 * STAND-IN: broker tracking (/broker_quote/get_broker, /broker_calc/get_broker_rank, get_broker_count,
 * get_symbol_rank, get_symbol_count, get_seat_rank, get_symbol_broker_calc, get_symbol_broker_buy_sell_count)
 * of the stand-in server, from the brokers' trades in data/brokers.json. A rank counts each broker's (each
 * stock's, each seat's) buys and sells over the last dayCount trade days with trades, with the highest price
 * and the price of the most volume on each side and the number of trades at each.
 */
final class BrokerHandlers {
    private final StandInServer s;
    private final JsonObject data;

    /** One trade: day, broker, buy side, price, volume, seat. */
    private static final class Trade {
        String key, day;
        int broker, seat;
        boolean buy;
        double price, volume;
    }

    private final List<Trade> trades = new ArrayList<>();

    BrokerHandlers(StandInServer s) throws IOException {
        this.s = s;
        this.data = s.readJson("brokers.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("trades").entrySet()) {
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                JsonArray a = row.getAsJsonArray();
                Trade t = new Trade();
                t.key = e.getKey();
                t.day = a.get(0).getAsString();
                t.broker = a.get(1).getAsInt();
                t.buy = "B".equals(a.get(2).getAsString());
                t.price = a.get(3).getAsDouble();
                t.volume = a.get(4).getAsDouble();
                t.seat = a.get(5).getAsInt();
                trades.add(t);
            }
        }
        s.route("/broker_quote/get_broker", r -> {
            String content = r.p("content", "");
            JsonArray out = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("brokers")) {
                JsonObject b = e.getAsJsonObject();
                String name = "zh-Hant".equals(r.p("language", "zh-Hant")) ? str(b, "tname") : str(b, "name");
                if (name.contains(content) || b.get("id").getAsString().contains(content)) {
                    out.add(obj("brokerId", b.get("id").getAsString(), "name", name));
                }
            }
            return out;
        });
        s.route("/broker_calc/get_broker_rank", r -> rank(r, window(r, stockKey(r), -1), 0));
        s.route("/broker_calc/get_symbol_rank", r -> rank(r, window(r, null, r.i("brokerId", -1)), 1));
        s.route("/broker_calc/get_seat_rank", r -> {
            List<Trade> list = window(r, stockKey(r), -1);
            list.removeIf(t -> t.broker != r.i("brokerId", -1));
            return rank(r, list, 2);
        });
        s.route("/broker_calc/get_broker_count", r -> obj("count", groups(window(r, stockKey(r), -1), 0).size()));
        s.route("/broker_calc/get_symbol_count", r ->
                obj("count", groups(window(r, null, r.i("brokerId", -1)), 1).size()));
        s.route("/broker_calc/get_symbol_broker_calc", r -> {
            int broker = r.i("brokerId", -1);
            int[] c = new int[4];
            double buyHigh = 0, sellHigh = 0;
            for (Trade t : window(r, stockKey(r), -1)) {
                c[t.buy ? 2 : 3]++;
                if (t.broker != broker) continue;
                c[t.buy ? 0 : 1]++;
                if (t.buy) buyHigh = Math.max(buyHigh, t.price); else sellHigh = Math.max(sellHigh, t.price);
            }
            return obj("buy_count", c[0], "sell_count", c[1], "all_buy_count", c[2], "all_sell_count", c[3],
                    "buy_high", buyHigh, "sell_high", sellHigh);
        });
        s.route("/broker_calc/get_symbol_broker_buy_sell_count", r -> {
            Map<String, int[]> byDay = new java.util.TreeMap<>();
            for (Trade t : window(r, stockKey(r), -1)) {
                if (t.broker == r.i("brokerId", -1)) byDay.computeIfAbsent(t.day, k -> new int[2])[t.buy ? 0 : 1]++;
            }
            JsonArray out = new JsonArray();
            byDay.forEach((day, c) -> out.add(obj("trade_day", day, "buy_count", c[0], "sell_count", c[1])));
            return out;
        });
    }

    private static String stockKey(Req r) {
        return r.i("market", -1) + "/" + r.p("code", "");
    }

    /** The trades of one stock (or of one broker) on the last dayCount days that have any. */
    private List<Trade> window(Req r, String key, int broker) {
        List<Trade> mine = new ArrayList<>();
        TreeSet<String> days = new TreeSet<>(Comparator.reverseOrder());
        for (Trade t : trades) {
            if (key != null && key.equals(t.key) || key == null && t.broker == broker) {
                mine.add(t);
                days.add(t.day);
            }
        }
        int n = Math.max(1, r.i("dayCount", 1));
        String first = days.isEmpty() ? "" : new ArrayList<>(days).get(Math.min(n, days.size()) - 1);
        mine.removeIf(t -> t.day.compareTo(first) < 0);
        return mine;
    }

    /** Trades by broker (by 0), stock (1) or seat (2). */
    private static Map<String, List<Trade>> groups(List<Trade> list, int by) {
        Map<String, List<Trade>> out = new LinkedHashMap<>();
        for (Trade t : list) {
            String k = by == 0 ? String.valueOf(t.broker) : by == 1 ? t.key : String.valueOf(t.seat);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(t);
        }
        return out;
    }

    private Object rank(Req r, List<Trade> list, int by) {
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, List<Trade>> g : groups(list, by).entrySet()) {
            JsonObject o;
            if (by == 0) {
                o = obj("brokerid", Integer.parseInt(g.getKey()), "brokername", brokerName(g.getKey(), r.p("language", "zh-Hant")));
            } else if (by == 2) {
                o = obj("seatid", Integer.parseInt(g.getKey()));
            } else {
                Sym x = s.market.byKey.get(g.getKey());
                o = obj("market", x.market, "code", x.code, "name", x.name);
            }
            side(o, g.getValue(), true, "buy");
            side(o, g.getValue(), false, "sell");
            rows.add(o);
        }
        String orderKey = r.p("orderKey", "all_count");
        Comparator<JsonObject> cmp = Comparator.comparingDouble(o -> "all_count".equals(orderKey)
                ? o.get("buy_count").getAsDouble() + o.get("sell_count").getAsDouble()
                : o.has(orderKey) ? o.get(orderKey).getAsDouble() : 0);
        rows.sort("true".equals(r.p("ascend")) ? cmp : cmp.reversed());
        int from = Math.min(rows.size(), Math.max(0, r.i("beginPos", 0)));
        int count = r.i("count", 50);
        return StandInServer.arr(rows.subList(from, count <= 0 ? rows.size() : Math.min(rows.size(), from + count)));
    }

    /** Counts of one side: trades, the highest price and the price with the most volume, each with its trades. */
    private static void side(JsonObject o, List<Trade> list, boolean buy, String p) {
        int count = 0;
        double high = 0;
        Map<Double, Double> volumeAt = new LinkedHashMap<>();
        for (Trade t : list) {
            if (t.buy != buy) continue;
            count++;
            high = Math.max(high, t.price);
            volumeAt.merge(t.price, t.volume, Double::sum);
        }
        double weight = 0;
        for (Map.Entry<Double, Double> e : volumeAt.entrySet()) {
            if (weight == 0 || e.getValue() > volumeAt.get(weight)) weight = e.getKey();
        }
        int highCount = 0, weightCount = 0;
        for (Trade t : list) {
            if (t.buy != buy) continue;
            if (t.price == high) highCount++;
            if (t.price == weight) weightCount++;
        }
        o.addProperty(p + "_count", count);
        o.addProperty(p + "_high_price", high);
        o.addProperty(p + "_high_count", highCount);
        o.addProperty(p + "_weight_price", weight);
        o.addProperty(p + "_weight_count", weightCount);
    }

    private String brokerName(String id, String language) {
        for (JsonElement e : data.getAsJsonArray("brokers")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("id").getAsString().equals(id)) return str(b, "zh-Hant".equals(language) ? "tname" : "name");
        }
        return id;
    }
}
