// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;

/**
 * STAND-IN: the watchlist endpoints (/self/*) of the stand-in server, kept in memory per user. Each
 * user starts with one default group, seeded from the "watchlist" of data/users.json.
 */
final class OptionalHandlers {
    private static final class Group {
        int id, orderNo;
        String name;
        boolean isDefault;
        final List<String> stocks = new ArrayList<>();   // "market/code"
        final Map<String, Integer> ids = new HashMap<>();
    }

    private final StandInServer s;
    private final Map<Integer, List<Group>> groups = new HashMap<>();
    private int nextId = 1;

    OptionalHandlers(StandInServer s) {
        this.s = s;
        s.route("/self/queryGroup", r -> {
            JsonArray out = new JsonArray();
            for (Group g : groups(r)) out.add(json(g, s.accounts.user(r)));
            return out;
        });
        s.route("/self/addGroup", this::addGroup);
        s.route("/self/delGroup", r -> {
            Group g = group(r, r.i("id", -1));
            if (g.isDefault) throw new ApiError(1102, "默认分组不能删除");
            groups(r).remove(g);
            return "ok";
        });
        s.route("/self/modifyGroup", r -> {
            String name = r.need("name");
            Group g = group(r, r.i("id", -1));
            for (Group o : groups(r)) if (o != g && o.name.equals(name)) throw new ApiError(1103, "分组名称已存在");
            g.name = name;
            return "ok";
        });
        s.route("/self/sortGroup", r -> {
            List<Group> list = groups(r);
            List<Group> sorted = new ArrayList<>();
            for (String id : r.need("ids").split(",")) sorted.add(group(r, Integer.parseInt(id.trim())));
            for (Group g : list) if (!sorted.contains(g)) sorted.add(g);
            list.clear();
            list.addAll(sorted);
            for (int i = 0; i < list.size(); i++) list.get(i).orderNo = i + 1;
            return "ok";
        });
        s.route("/self/addStock", r -> {
            Group g = group(r, r.i("groupId", -1));
            JsonArray added = new JsonArray();
            for (JsonElement e : r.arr("stocks")) {
                String key = key(e.getAsJsonObject(), "marketCode", "stockCode");
                if (!g.stocks.contains(key)) {
                    g.stocks.add(key);
                    added.add(stock(g, key));
                }
            }
            return added;
        });
        s.route("/self/delStock", r -> {
            // A group id of 0 or less (the detail page, search) removes the stocks from every group.
            int id = r.i("groupId", -1);
            List<Group> from = new ArrayList<>();
            if (id <= 0) from.addAll(groups(r)); else from.add(group(r, id));
            for (JsonElement e : r.arr("stocks")) {
                for (Group g : from) g.stocks.remove(key(e.getAsJsonObject(), "market", "code"));
            }
            return "ok";
        });
        s.route("/self/stockMoveGroup", r -> {
            Group from = group(r, r.i("groupId", -1)), to = group(r, r.i("newGroupId", -1));
            for (JsonElement e : r.arr("stocks")) {
                String key = key(e.getAsJsonObject(), "market", "code");
                if (from.stocks.remove(key) && !to.stocks.contains(key)) to.stocks.add(key);
            }
            return "ok";
        });
        s.route("/self/topStock", r -> {
            Group g = group(r, r.i("groupId", -1));
            String key = r.i("market", 0) + "/" + r.need("code");
            if (!g.stocks.remove(key)) throw new ApiError(1104, "股票不在分组中");
            g.stocks.add(0, key);
            return "ok";
        });
        s.route("/self/sortStock", r -> {
            Group g = group(r, r.i("groupId", -1));
            List<String> sorted = new ArrayList<>();
            for (JsonElement e : r.arr("stocks")) {
                String key = key(e.getAsJsonObject(), "market", "code");
                if (g.stocks.contains(key) && !sorted.contains(key)) sorted.add(key);
            }
            for (String k : g.stocks) if (!sorted.contains(k)) sorted.add(k);
            g.stocks.clear();
            g.stocks.addAll(sorted);
            return "ok";
        });
    }

    private static String key(JsonObject o, String market, String code) {
        return o.get(market).getAsInt() + "/" + o.get(code).getAsString();
    }

    private synchronized List<Group> groups(Req r) throws ApiError {
        JsonObject u = s.accounts.user(r);
        return groups.computeIfAbsent(u.get("customerId").getAsInt(), id -> {
            List<Group> list = new ArrayList<>();
            Group g = new Group();
            g.id = nextId++;
            g.name = "自选股";
            g.isDefault = true;
            g.orderNo = 1;
            if (u.has("watchlist")) for (JsonElement e : u.getAsJsonArray("watchlist")) g.stocks.add(e.getAsString());
            list.add(g);
            return list;
        });
    }

    private Group group(Req r, int id) throws ApiError {
        for (Group g : groups(r)) if (g.id == id) return g;
        throw new ApiError(1101, "分组不存在");
    }

    private JsonObject addGroup(Req r) throws ApiError {
        String name = r.need("name");
        List<Group> list = groups(r);
        for (Group g : list) if (g.name.equals(name)) throw new ApiError(1103, "分组名称已存在");
        Group g = new Group();
        synchronized (this) {
            g.id = nextId++;
        }
        g.name = name;
        g.orderNo = list.size() + 1;
        list.add(g);
        return obj("groupId", g.id, "customerId", s.accounts.user(r).get("customerId"), "groupName", name,
                "orderNo", g.orderNo, "createTime", LocalDateTime.now().format(MarketData.TIME), "isDefault", 0);
    }

    private JsonObject stock(Group g, String key) {
        String[] mk = key.split("/", 2);
        int id;
        synchronized (this) {
            id = g.ids.computeIfAbsent(key, k -> nextId++);
        }
        return obj("id", id, "marketCode", mk[0], "stockCode", mk[1],
                "orderNo", g.stocks.indexOf(key) + 1, "groupId", g.id, "status", 1);
    }

    private JsonObject json(Group g, JsonObject user) {
        JsonArray stocks = new JsonArray();
        for (String k : g.stocks) stocks.add(stock(g, k));
        return obj("id", g.id, "name", g.name, "customerId", user.get("customerId"), "orderNo", g.orderNo,
                "isDefault", g.isDefault ? 1 : 0, "stocks", stocks);
    }
}
