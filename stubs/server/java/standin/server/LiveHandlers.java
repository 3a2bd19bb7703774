// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.MarketData.Sym;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.str;

/**
 * STAND-IN: live rooms, teachers, chat, courses (/shijiservice/liveTeacher, textLive,
 * teacherChatRoom, employeeChatRoom, course, cusliveonline, file/upload, /live_serv/live/*) and the
 * stock-picking endpoints (/shijiservice/chooseStock, recommendedstocks, /stockData, /finance/strategy)
 * of the stand-in server, from data/live.json. Chat messages, likes, uploads and saved strategies
 * are kept in memory; stock-picking results come from today's pool hits (FeatureSocket.hit).
 */
final class LiveHandlers {
    private final StandInServer s;
    private final JsonObject live;
    private final List<JsonObject> chat = new ArrayList<>();
    private final Map<Integer, Set<Integer>> likes = new HashMap<>();     // course id -> customer ids
    private final Map<String, Set<Integer>> online = new HashMap<>();    // room -> customer ids
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, List<JsonObject>> strategies = new HashMap<>();
    private int nextId = 100000;

    LiveHandlers(StandInServer s) throws IOException {
        this.s = s;
        this.live = s.readJson("live.json").getAsJsonObject();
        for (JsonElement e : live.getAsJsonArray("chat")) chat.add(e.getAsJsonObject().deepCopy());
        String t = "/shijiservice/";
        s.route(t + "liveTeacher/articleList", r -> articles(r, false));
        s.route(t + "liveTeacher/videoList", r -> articles(r, true));
        s.route(t + "liveTeacher/articleDetail", this::articleDetail);
        s.route(t + "textLive/list", this::textLives);
        s.route(t + "textLive/selectLastDayList", this::lastDay);
        s.route(t + "teacherChatRoom/getChatConfig", r -> {
            s.accounts.user(r);
            // The data's chatConfig object is returned unchanged, the same for every caller, since
            // no request parameter selects a room or teacher.
            return live.get("chatConfig");
        });
        s.route(t + "teacherChatRoom/getMessageList", r -> messages(r, r.p("roomId", "")));
        s.route(t + "teacherChatRoom/getMessagePageList", r -> messages(r, r.p("roomId", "")));
        s.route(t + "teacherChatRoom/sendMessage", r -> send(r, r.need("roomId")));
        s.route(t + "employeeChatRoom/getMessagePageList", r -> messages(r, employeeRoom(r)));
        s.route(t + "employeeChatRoom/sendMessage", r -> send(r, employeeRoom(r)));
        s.route(t + "liveTeacher/list", r -> {
            s.accounts.user(r);
            JsonArray out = new JsonArray();
            boolean big = "1".equals(r.p("bigCoffee"));
            for (JsonElement e : live.getAsJsonArray("teachers")) {
                JsonObject x = e.getAsJsonObject();
                if (!big || x.get("bigCoffee").getAsBoolean()) {
                    // Every teacher is listed with status fixed at 1; with bigCoffee=1 only those
                    // the data marks bigCoffee true are kept, and any other value of bigCoffee
                    // lists all.
                    out.add(obj("id", x.get("id"), "name", str(x, "name"), "header", str(x, "header"), "status", 1,
                            "introduction", str(x, "introduction"), "videoLink", str(x, "videoLink"),
                            "ruleNumber", str(x, "ruleNumber")));
                }
            }
            return out;
        });
        s.route(t + "liveTeacher/courseList", r -> {
            s.accounts.user(r);
            JsonArray out = new JsonArray();
            for (JsonObject c : courses()) {
                out.add(obj("teacherId", c.get("teacherId"), "name", str(c, "name"), "header", teacher(c).get("header"),
                        "theme", str(c, "theme"), "beginDate", str(c, "beginDate"), "endDate", str(c, "endDate"),
                        "status", status(c), "ownerid", str(c, "ownerid"), "key", str(c, "key"), "liveRoomUrl", str(c, "liveRoomUrl")));
            }
            return out;
        });
        s.route(t + "course/liveInfo", r -> {
            int me = me(r);
            JsonArray out = new JsonArray();
            for (JsonObject c : courses()) {
                JsonObject o = c.deepCopy();
                o.add("header", teacher(c).get("header"));
                o.addProperty("status", status(c));
                synchronized (this) {
                    Set<Integer> l = likes.getOrDefault(c.get("id").getAsInt(), Set.of());
                    // The count is the data's upCount plus the likes of this run; the likes live
                    // only in this object's memory, so a new process starts again from the data's
                    // counts.
                    o.addProperty("upCount", c.get("upCount").getAsInt() + l.size());
                    o.addProperty("upFlag", l.contains(me));
                }
                out.add(o);
            }
            return out;
        });
        s.route(t + "course/updateUpCount", r -> {
            int me = me(r), id = r.i("id", -1);
            JsonObject c = null;
            for (JsonObject x : courses()) if (x.get("id").getAsInt() == id) c = x;
            if (c == null) throw new ApiError(1401, "课程不存在");
            synchronized (this) {
                Set<Integer> l = likes.computeIfAbsent(id, k -> new HashSet<>());
                if (r.i("flag", 1) == 1) l.add(me); else l.remove(me);
                return c.get("upCount").getAsInt() + l.size();
            }
        });
        s.route(t + "cusliveonline/notice", r -> {
            int me = me(r);
            synchronized (this) {
                Set<Integer> in = online.computeIfAbsent(r.p("roomId", ""), k -> new HashSet<>());
                if (r.i("type", 1) == 1) in.add(me); else in.remove(me);
                return in.size();
            }
        });
        s.route(t + "file/upload", this::upload);
        s.route("/files/", r -> {
            byte[] b;
            synchronized (this) {
                b = uploads.get(r.path.substring("/files/".length()));
            }
            if (b == null) throw new ApiError(404, "no file");
            // Every stored upload is served as application/octet-stream, whatever its extension.
            return new StandInServer.Bytes("application/octet-stream", b);
        });
        s.route("/live_serv/live/types", r -> live.get("types"));
        s.route("/live_serv/live/typeLives", r -> {
            JsonArray list = new JsonArray();
            int type = r.i("typeId", -1);
            for (JsonElement e : live.getAsJsonArray("typeLives")) {
                JsonObject x = e.getAsJsonObject();
                int filed = x.get("typeId").getAsInt();
                if (type == -1 || filed == type || parentType(filed) == type) list.add(x);
            }
            return obj("lives", obj("list", list));
        });
        s.route("/live_serv/live/addShowCount", r -> {
            for (JsonElement e : live.getAsJsonArray("typeLives")) {
                JsonObject x = e.getAsJsonObject();
                if (x.get("id").getAsInt() == r.i("id", -1)) {
                    synchronized (this) {
                        x.addProperty("showCount", x.get("showCount").getAsInt() + 1);
                    }
                    return "ok";
                }
            }
            throw new ApiError(1402, "直播不存在");
        });

        s.route(t + "chooseStock/versionList", this::versions);
        s.route(t + "chooseStock/stockList", this::versionStocks);
        s.route(t + "recommendedstocks/list", this::recommended);
        s.route("/stockData/data/queryResult", this::screen);
        s.route("/finance/strategy/saveStrategy", r -> {
            int me = me(r);
            String name = r.need("name");
            JsonArray cond = r.arr("indexCondition");
            if (cond.size() == 0) throw new ApiError(1403, "条件为空");
            synchronized (this) {
                List<JsonObject> mine = strategies.computeIfAbsent(me, k -> new ArrayList<>());
                mine.removeIf(x -> name.equals(str(x, "name")));
                mine.add(obj("id", nextId++, "name", name, "indexCondition", cond, "createTime", s.market.clockTime()));
            }
            return "ok";
        });
        s.route("/finance/strategy/getRemoveHistory", r -> {
            int me = me(r), id = r.i("id", 0);
            synchronized (this) {
                for (JsonObject x : strategies.getOrDefault(me, List.of())) {
                    if (x.get("id").getAsInt() == id) return removed(x);
                }
            }
            throw new ApiError(1407, "策略不存在");
        });
        // the saved strategies, for the strategy page (data/appdist/quantitative-statistics.html)
        s.route("/finance/strategy/list", r -> {
            int me = me(r);
            synchronized (this) {
                return StandInServer.arr(strategies.getOrDefault(me, List.of()));
            }
        });
    }

    /** The type that lists a sub-type among its childTypeList, or -1. */
    private int parentType(int subType) {
        for (JsonElement e : live.getAsJsonArray("types")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("childTypeList")) {
                if (c.getAsJsonObject().get("id").getAsInt() == subType) return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        return -1;
    }

    private int me(Req r) throws ApiError {
        return s.accounts.user(r).get("customerId").getAsInt();
    }

    private String employeeRoom(Req r) throws ApiError {
        return "employee-" + me(r);
    }

    private List<JsonObject> courses() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : live.getAsJsonArray("courses")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject teacher(JsonObject withTeacherId) {
        for (JsonElement e : live.getAsJsonArray("teachers")) {
            if (e.getAsJsonObject().get("id").getAsInt() == withTeacherId.get("teacherId").getAsInt()) return e.getAsJsonObject();
        }
        return obj("name", "", "header", "");
    }

    /** 0 not started, 1 live, 2 over, by the server clock. */
    private int status(JsonObject course) {
        String now = s.market.clockTime();
        return now.compareTo(str(course, "beginDate")) < 0 ? 0 : now.compareTo(str(course, "endDate")) <= 0 ? 1 : 2;
    }

    private Object articles(Req r, boolean video) throws ApiError {
        s.accounts.user(r);
        int teacher = r.i("teacherId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : live.getAsJsonArray("articles")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("video").getAsBoolean() == video && (teacher == 0 || x.get("teacherId").getAsInt() == teacher)) list.add(x);
        }
        list.sort(Comparator.comparing((JsonObject x) -> str(x, "createTime")).reversed());
        return StandInServer.page(list, r.i("pageNum", 1), r.i("pageSize", 10));
    }

    /** One article of the data by its id: title, time, image and its HTML content. */
    private Object articleDetail(Req r) throws ApiError {
        s.accounts.user(r);
        int id = r.i("id", -1);
        for (JsonElement e : live.getAsJsonArray("articles")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("id").getAsInt() == id) {
                return obj("title", str(x, "title"), "createTime", str(x, "createTime"), "img", str(x, "img"), "content", str(x, "content"));
            }
        }
        throw new ApiError(1408, "文章不存在");
    }

    /** The app reads a post's pushTime as epoch milliseconds. */
    private static long millis(String time) {
        return java.time.LocalDateTime.parse(time, MarketData.TIME).atZone(java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
    }

    private JsonObject living(JsonObject x) {
        JsonObject t = teacher(x);
        // sender, type and showStatus are fixed at 1 for every post. pushTime is sent as epoch
        // milliseconds in text, while createTime keeps the data's own time text.
        return obj("id", x.get("id"), "teacherId", x.get("teacherId"), "teacherName", str(t, "name"), "name", str(t, "name"),
                "header", str(t, "header"), "message", str(x, "message"), "pushTime", String.valueOf(millis(str(x, "pushTime"))),
                "createTime", str(x, "pushTime"), "imgs", urls(x), "sender", 1,
                "type", 1, "bigCoffee", t.has("bigCoffee") && t.get("bigCoffee").getAsBoolean(), "showStatus", 1);
    }

    /** An entry's images, those of the data (paths on this server) as full addresses. */
    private JsonArray urls(JsonObject entry) {
        JsonArray out = new JsonArray();
        for (JsonElement e : entry.has("imgs") ? entry.getAsJsonArray("imgs") : new JsonArray()) {
            out.add(e.getAsString().startsWith("/") ? "http://127.0.0.1:" + s.httpPort() + e.getAsString() : e.getAsString());
        }
        return out;
    }

    private List<JsonObject> textLives(int teacher) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : live.getAsJsonArray("textLives")) {
            JsonObject x = e.getAsJsonObject();
            if (teacher == 0 || x.get("teacherId").getAsInt() == teacher) list.add(living(x));
        }
        list.sort(Comparator.comparing((JsonObject x) -> str(x, "createTime")).reversed());
        return list;
    }

    /** Either the newest "top" posts of all teachers, or one teacher's posts by page; both keys are filled. */
    private Object textLives(Req r) throws ApiError {
        s.accounts.user(r);
        List<JsonObject> list = textLives(r.i("teacherId", 0));
        JsonObject page = r.p("top") != null ? StandInServer.page(list, 1, r.i("top", 6))
                : StandInServer.page(list, r.i("pageNum", 1), r.i("pageSize", 20));
        page.add("data", page.get("list"));
        return page;
    }

    /** A teacher's posts of the last day that has any (before pushTime when given). */
    private Object lastDay(Req r) throws ApiError {
        s.accounts.user(r);
        long before = r.l("pushTime", Long.MAX_VALUE);
        JsonArray out = new JsonArray();
        String day = null;
        for (JsonObject x : textLives(r.i("teacherId", 0))) {
            String t = str(x, "createTime");
            if (Long.parseLong(str(x, "pushTime")) >= before) continue;
            if (day == null) day = t.substring(0, 10);
            if (t.startsWith(day)) out.add(x);
        }
        return out;
    }

    /** Chat of a room, newest first, after updateTime and before sendEndTime when given (epoch ms). */
    private Object messages(Req r, String room) throws ApiError {
        int me = me(r);
        long after = r.l("updateTime", 0), before = r.l("sendEndTime", Long.MAX_VALUE);
        List<JsonObject> list = new ArrayList<>();
        synchronized (this) {
            for (JsonObject x : chat) {
                long t = x.get("createTime").getAsLong();
                if (room.equals(str(x, "roomId")) && t > after && t < before) {
                    JsonObject o = x.deepCopy();
                    o.addProperty("type", x.get("fromId").getAsInt() == me ? 3 : 1);
                    o.addProperty("updateTime", t);
                    o.addProperty("showStatus", 1);
                    o.add("imgs", urls(x));
                    list.add(o);
                }
            }
        }
        list.sort(Comparator.comparingLong((JsonObject x) -> x.get("createTime").getAsLong()).reversed());
        return StandInServer.page(list, r.i("pageNum", 1), r.i("pageSize", 20));
    }

    private Object send(Req r, String room) throws ApiError {
        JsonObject u = s.accounts.user(r);
        String msg = r.p("message", "");
        String imgs = r.p("imgs", "");
        if (msg.isEmpty() && imgs.isEmpty()) throw new ApiError(1404, "消息为空");
        JsonArray pics = new JsonArray();
        for (String p : imgs.split(",")) if (!p.isEmpty()) pics.add(p);
        synchronized (this) {
            // The message time comes from the system clock in epoch milliseconds, not from the
            // server clock that standin.clock can fix, so a fixed clock does not hold chat times
            // still.
            chat.add(obj("id", nextId++, "roomId", room, "fromId", u.get("customerId"), "name", str(u, "nickName"),
                    "header", str(u, "pic"), "message", msg, "imgs", pics, "createTime", System.currentTimeMillis()));
        }
        return "ok";
    }

    private Object upload(Req r) throws ApiError {
        s.accounts.user(r);
        if (r.files.isEmpty()) throw new ApiError(1405, "没有文件");
        // Only the first file of the request is kept and any others are ignored. The stored name
        // is the shared nextId plus the original extension, e.g. 100005.png for chart.png when
        // nextId is 100005.
        Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
        String ext = f.getKey().contains(".") ? f.getKey().substring(f.getKey().lastIndexOf('.') + 1) : "";
        String name;
        synchronized (this) {
            name = (nextId++) + (ext.isEmpty() ? "" : "." + ext);
            uploads.put(name, f.getValue());
        }
        // createTime here is the machine's local time from LocalDateTime.now(), not the server
        // clock that clockTime gives elsewhere.
        return obj("id", name, "type", ext, "originalName", f.getKey(), "saveName", name, "fileType", ext,
                "fileSize", f.getValue().length, "relativePath", "/files/" + name,
                "path", "http://127.0.0.1:" + s.httpPort() + "/files/" + name,
                "createTime", LocalDateTime.now().format(MarketData.TIME));
    }

    // ---- stock picking ----

    private List<Sym> picks(long poolType) {
        List<Sym> out = new ArrayList<>();
        for (Sym x : s.market.symbols) if (x.isStock() && FeatureSocket.hit(x, poolType) >= 0) out.add(x);
        return out;
    }

    private static double earn(Sym x, long poolType) {
        double p = x.p[FeatureSocket.hit(x, poolType)];
        return (x.now() - p) / p * 100;
    }

    /** Each version (data) with its picks per choose type, the average gain since the hit. */
    private Object versions(Req r) throws ApiError {
        me(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : live.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement t : v.getAsJsonArray("chooseTypes")) {
                long pool = 1L << t.getAsInt();
                List<Sym> picks = picks(pool);
                double avg = 0;
                for (Sym x : picks) avg += earn(x, pool) / picks.size();
                // earnRateYear is the average gain times 250, e.g. an average of 0.4 % gives 100
                // %; with no picks the loop never runs and both rates stay 0.
                items.add(obj("chooseType", t.getAsInt(), "stockNum", picks.size(), "earnRateAvg", MarketData.round(avg, 2),
                        "earnRateYear", MarketData.round(avg * 250, 2)));
            }
            out.add(obj("type", v.get("type"), "tradeDayLastYear", LocalDate.of(s.market.today.getYear() - 1, 12, 31).toString(),
                    "orgVersionId", v.get("id"), "orgVersionName", str(v, "name"), "orgVersionEarnRateVoItemList", items));
        }
        return out;
    }

    private Object versionStocks(Req r) throws ApiError {
        me(r);
        JsonObject v = null;
        for (JsonElement e : live.getAsJsonArray("versions")) {
            if (e.getAsJsonObject().get("id").getAsInt() == r.i("versionId", -1)) v = e.getAsJsonObject();
        }
        if (v == null) throw new ApiError(1406, "版本不存在");
        JsonArray pre = new JsonArray(), suf = new JsonArray();
        for (JsonElement t : v.getAsJsonArray("chooseTypes")) {
            long pool = 1L << t.getAsInt();
            for (Sym x : picks(pool)) {
                int i = FeatureSocket.hit(x, pool);
                // tradeTimes is fixed at 1 and holdDays at 0; succTimes is 1 only for a gain above
                // zero, while a gain of exactly zero still goes to preList.
                JsonObject o = obj("stockCode", x.code, "stockMarket", x.market, "stockName", x.name,
                        "nowPrice", String.valueOf(x.now()), "choosePrice", String.valueOf(x.p[i]),
                        "chooseTime", s.market.timeOf(x.minute[i]).format(MarketData.TIME), "indexPoolId", t.getAsInt(),
                        "indexPoolName", str(v, "name"), "earnRateYear", String.format("%.2f", earn(x, pool) * 250),
                        "tradeTimes", 1, "succTimes", earn(x, pool) > 0 ? 1 : 0, "holdDays", 0);
                (earn(x, pool) >= 0 ? pre : suf).add(o);
            }
        }
        JsonArray all = pre.deepCopy();
        all.addAll(suf);
        return obj("preList", pre, "sufList", suf, "data", all);
    }

    /** The picks of data/live.json "recommended" made on the given day, with today's price and the best gain since. */
    private Object recommended(Req r) throws ApiError {
        me(r);
        String date = r.p("date", "");
        if ("0".equals(date)) {
            // the new picks: those of the latest day that has any
            date = "";
            for (JsonElement e : live.getAsJsonArray("recommended")) {
                String day = str(e.getAsJsonObject(), "selectTime").substring(0, 10);
                if (day.compareTo(date) > 0) date = day;
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : live.getAsJsonArray("recommended")) {
            JsonObject x = e.getAsJsonObject();
            if (!date.isEmpty() && !str(x, "selectTime").startsWith(date)) continue;
            Sym sym = s.market.byKey.get(str(x, "stock"));
            if (sym == null) continue;
            double sel = x.get("selectPrice").getAsDouble(), max = sel;
            for (int i = 0; i < sym.days.length; i++) if (sym.days[i].compareTo(str(x, "selectTime")) > 0) max = Math.max(max, sym.bars[i][1]);
            max = Math.max(max, sym.high());
            out.add(obj("id", x.get("id"), "marketCode", sym.market, "stockCode", sym.code, "stockName", sym.name,
                    "releaseTime", str(x, "selectTime"), "selectTime", str(x, "selectTime"), "nowPrice", String.valueOf(sym.now()),
                    "selectPrice", String.valueOf(sel), "selectReason", str(x, "reason"), "createTime", str(x, "selectTime"),
                    "updateTime", s.market.clockTime(), "maxRate", MarketData.round((max - sel) / sel * 100, 2)));
        }
        return out;
    }

    /** The conditions of a query: rid 1 all stocks, 2 rising ones, 3 PE under 30, or a user strategy's
     * conditions as JSON text, [{"key":"rise"|"pe","name":...,"min":...,"max":...}], bounds not included. */
    private static JsonArray conditions(Req r) {
        String rid = r.p("rid", "1");
        if (rid.startsWith("[")) return r.arr("rid");
        return com.google.gson.JsonParser.parseString("2".equals(rid) ? "[{\"key\":\"rise\",\"name\":\"涨幅\",\"min\":0}]"
                : "3".equals(rid) ? "[{\"key\":\"pe\",\"name\":\"市盈率\",\"min\":0,\"max\":30}]" : "[]").getAsJsonArray();
    }

    /** A condition's value on past bar d, or today when d is the number of bars. */
    private static double value(Sym x, String key, int d) {
        double close = d == x.bars.length ? x.now() : x.bars[d][3];
        if ("pe".equals(key)) return x.eps > 0 ? close / x.eps : 0;
        return (close - x.bars[d - 1][3]) / x.bars[d - 1][3] * 100;
    }

    /** The first condition that the stock misses on bar d, or null when it meets them all. */
    private static JsonObject missed(Sym x, JsonArray cond, int d) {
        for (JsonElement e : cond) {
            JsonObject c = e.getAsJsonObject();
            double v = value(x, str(c, "key"), d);
            if (c.has("min") && !(v > c.get("min").getAsDouble()) || c.has("max") && !(v < c.get("max").getAsDouble())) return c;
        }
        return null;
    }

    /** The stocks that dropped out of a saved strategy over the last ten trade days, newest first. */
    private JsonArray removed(JsonObject strategy) {
        JsonArray cond = strategy.getAsJsonArray("indexCondition");
        List<JsonObject> rows = new ArrayList<>();
        for (Sym x : s.market.symbols) {
            if (!x.isStock()) continue;
            int nb = x.bars.length;
            for (int d = Math.max(2, nb - 9); d <= nb; d++) {
                JsonObject miss = missed(x, cond, d);
                if (miss == null || missed(x, cond, d - 1) != null) continue;
                String day = d == nb ? s.market.today.toString() : x.days[d];
                rows.add(obj("id", rows.size() + 1, "strategyId", strategy.get("id"), "market", String.valueOf(x.market),
                        "code", x.code, "stockName", x.name, "createTime", day + " 15:00:00",
                        "removeCause", String.format("%s为%.2f", str(miss, "name"), value(x, str(miss, "key"), d))));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime")).reversed());
        return StandInServer.arr(rows);
    }

    /** A screener over the query's conditions (see conditions); sorted by a column, paged. */
    private Object screen(Req r) {
        JsonArray cond = conditions(r);
        List<JsonObject> rows = new ArrayList<>();
        for (Sym x : s.market.symbols) {
            if (!x.isStock() || missed(x, cond, x.bars.length) != null) continue;
            double pe = x.eps > 0 ? x.now() / x.eps : 0;
            rows.add(obj("market", String.valueOf(x.market), "code", x.code, "name", x.name,
                    "price", String.valueOf(x.now()), "rise", String.format("%.2f", x.changePct()), "pe", String.format("%.2f", pe)));
        }
        String col = r.p("sortName", "rise");
        Comparator<JsonObject> cmp = Comparator.comparingDouble(o -> {
            try {
                return Double.parseDouble(str(o, col));
            } catch (RuntimeException e) {
                return 0;
            }
        });
        rows.sort("asc".equals(r.p("sortType")) ? cmp : cmp.reversed());
        int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("size", 20));
        int from = Math.min(rows.size(), (page - 1) * size);
        List<JsonObject> part = rows.subList(from, Math.min(rows.size(), from + size));
        return obj("count", rows.size(), "page", page, "num", part.size(), "position", from, "data", StandInServer.arr(part));
    }
}
