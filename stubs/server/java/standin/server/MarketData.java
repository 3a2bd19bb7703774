// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.row;

/**
 * STAND-IN: the market data of the stand-in server, read from data/markets.json, symbols.json,
 * bars.json (past daily bars), minutes.json (one trade day of minute prices and volumes, "today")
 * and blocks.json. Quotes, K-lines, time-share, ticks and money-flow figures are computed from them.
 * The server clock is the real clock of Asia/Shanghai, or the time that the system property
 * standin.clock fixes (for example 2026-12-11T16:30:00). The data's trade days are moved by whole
 * weekdays so that its last one is the clock's trade day (the last weekday, the day before until
 * 9:15); on that day only the minutes up to the clock's minute have traded.
 */
final class MarketData {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final String CLOCK_PROPERTY = "standin.clock";
    /** The markets' time zone, in hours: the quote protocol's times are GMT, the clock's time less it. */
    static final int TIMEZONE = 8;

    /** One symbol with its past daily bars and today's minutes. */
    static final class Sym implements Cloneable {
        int market;
        String code, name, py, kind;
        String pair;           // the A share of an H share, the HK stock of a US ADR
        int dec, ratio;
        long lotsize;
        double shares, eps;
        String[] days;
        double[][] bars;       // open, high, low, close, volume, amount per past day
        double[] p, v;         // today's minute price and volume, up to the clock's minute
        int[] minute;          // minute of the trade day of each entry
        LocalDate day;         // its market's trade day, that of p, v and minute
        String[] dataDays;     // the past days as the data file gives them
        double[] allP, allV;   // the whole trade day of the data file
        int[] allMinute;

        String key() {
            return market + "/" + code;
        }

        Sym copy() {
            try {
                return (Sym) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        boolean isStock() {
            return "stock".equals(kind);
        }

        double lastClose() {
            return bars[bars.length - 1][3];
        }

        double now() {
            return p[p.length - 1];
        }

        double high() {
            double h = p[0];
            for (double x : p) h = Math.max(h, x);
            return h;
        }

        double low() {
            double l = p[0];
            for (double x : p) l = Math.min(l, x);
            return l;
        }

        double volume() {
            double s = 0;
            for (double x : v) s += x;
            return s;
        }

        double amount() {
            double s = 0;
            for (int i = 0; i < p.length; i++) s += p[i] * v[i];
            return s;
        }

        double changePct() {
            return (now() - lastClose()) / lastClose() * 100;
        }

        /** Change over the last n past bars, today included. */
        double rise(int n) {
            int i = Math.max(0, bars.length - n);
            return (now() - bars[i][3]) / bars[i][3] * 100;
        }
    }

    static final class Block {
        int id, type;
        String name;
        List<Sym> members = new ArrayList<>();

        double avgRise() {
            double s = 0;
            for (Sym m : members) s += m.changePct();
            return members.isEmpty() ? 0 : s / members.size();
        }
    }

    final JsonObject config;
    private final List<LocalDate> dataDays = new ArrayList<>();
    volatile LocalDate today;
    private volatile LocalDateTime now;
    final Map<Integer, int[][]> sessions = new HashMap<>();
    final Map<Integer, String> marketNames = new HashMap<>();
    final List<Sym> symbols = new ArrayList<>();
    final Map<String, Sym> byKey = new LinkedHashMap<>();
    final List<Block> blocks = new ArrayList<>();

    MarketData(Path dir) throws IOException {
        config = read(dir, "markets.json").getAsJsonObject();
        for (JsonElement d : config.getAsJsonArray("tradeDays")) dataDays.add(LocalDate.parse(d.getAsString()));
        for (JsonElement e : config.getAsJsonArray("markets")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray ss = m.getAsJsonArray("sessions");
            int[][] sess = new int[ss.size()][];
            for (int i = 0; i < ss.size(); i++) {
                sess[i] = new int[]{ss.get(i).getAsJsonArray().get(0).getAsInt(), ss.get(i).getAsJsonArray().get(1).getAsInt()};
            }
            sessions.put(m.get("market").getAsInt(), sess);
            marketNames.put(m.get("market").getAsInt(), m.get("name").getAsString());
        }
        JsonObject bars = read(dir, "bars.json").getAsJsonObject();
        JsonObject minutes = read(dir, "minutes.json").getAsJsonObject();
        for (JsonElement e : read(dir, "symbols.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Sym s = new Sym();
            s.market = o.get("market").getAsInt();
            s.code = o.get("code").getAsString();
            s.name = o.get("name").getAsString();
            s.py = o.get("py").getAsString();
            s.kind = o.get("kind").getAsString();
            s.dec = o.get("dec").getAsInt();
            s.lotsize = o.has("lotsize") ? o.get("lotsize").getAsLong() : 1;
            s.shares = o.has("shares") ? o.get("shares").getAsDouble() : 0;
            s.eps = o.has("eps") ? o.get("eps").getAsDouble() : 0;
            s.pair = o.has("pair") ? o.get("pair").getAsString() : null;
            s.ratio = o.has("ratio") ? o.get("ratio").getAsInt() : 1;
            JsonArray b = bars.getAsJsonArray(s.key());
            s.days = new String[b.size()];
            s.bars = new double[b.size()][6];
            for (int i = 0; i < b.size(); i++) {
                JsonArray r = b.get(i).getAsJsonArray();
                s.days[i] = r.get(0).getAsString();
                for (int k = 0; k < 6; k++) s.bars[i][k] = r.get(k + 1).getAsDouble();
            }
            JsonObject m = minutes.getAsJsonObject(s.key());
            JsonArray ps = m.getAsJsonArray("p"), vs = m.getAsJsonArray("v");
            s.dataDays = s.days.clone();
            s.allP = new double[ps.size()];
            s.allV = new double[ps.size()];
            s.allMinute = sessionMinutes(s.market);
            for (int i = 0; i < ps.size(); i++) {
                s.allP[i] = ps.get(i).getAsDouble();
                s.allV[i] = vs.get(i).getAsDouble();
            }
            symbols.add(s);
            byKey.put(s.key(), s);
        }
        for (JsonElement e : read(dir, "blocks.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Block b = new Block();
            b.id = o.get("blockid").getAsInt();
            b.type = o.get("type").getAsInt();
            b.name = o.get("name").getAsString();
            for (JsonElement k : o.getAsJsonArray("members")) {
                Sym s = byKey.get(k.getAsString());
                if (s != null) b.members.add(s);
            }
            blocks.add(b);
            if (!b.members.isEmpty()) byKey.put("999/" + b.id, blockSym(b));
        }
        advance();
        java.util.concurrent.ScheduledExecutorService timer = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in clock");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(this::advance, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Moves the calendar and today's traded minutes to the clock. */
    synchronized void advance() {
        String fixed = System.getProperty(CLOCK_PROPERTY);
        LocalDateTime t = fixed != null && !fixed.isEmpty() ? LocalDateTime.parse(fixed) : LocalDateTime.now(ZONE);
        LocalDate dataLast = dataDays.get(dataDays.size() - 1);
        today = tradeDayAt(t, dayStart(0));  // the A shares' (9:15)
        now = t;
        for (Sym s : byKey.values()) {
            LocalDate own = tradeDayAt(t, dayStart(s.market));
            if (!own.equals(s.day)) {
                int shift = weekdaysBetween(dataLast, own);
                String[] moved = new String[s.dataDays.length];
                for (int i = 0; i < moved.length; i++) moved[i] = plusWeekdays(LocalDate.parse(s.dataDays[i]), shift).toString();
                s.days = moved;
                s.day = own;
            }
            // the minutes traded by the clock, counted from the start of the symbol's trade day
            long elapsed = java.time.Duration.between(own.atStartOfDay(), t).toMinutes();
            int n = 0;
            while (n < s.allMinute.length && clockMinute(own, s.allMinute[n]) <= elapsed) n++;
            n = Math.max(1, n);
            if (s.p == null || s.p.length != n) {
                // p last: a reader bounded by p.length finds v and minute at least as long
                s.minute = java.util.Arrays.copyOf(s.allMinute, n);
                s.v = java.util.Arrays.copyOf(s.allV, n);
                s.p = java.util.Arrays.copyOf(s.allP, n);
            }
        }
    }

    /** The minute of the day from which a weekday is the market's trade day: 15 minutes before its first open
     * (9:15 for the A shares; a US session, 22:30 to 5:00, belongs to the weekday on which it opens; a futures
     * night session, from -180 (21:00 the evening before), to the weekday after it). */
    int dayStart(int market) {
        int open = sessionsOf(market)[0][0];
        return open < 0 ? open - 15 : Math.max(0, open - 15);
    }

    /** The trade day at time t of a market whose day starts at the given minute: the last weekday so started. */
    static LocalDate tradeDayAt(LocalDateTime t, int dayStart) {
        LocalDate day = t.toLocalDate().plusDays(3);
        while (day.getDayOfWeek().getValue() > 5
                || day.atStartOfDay().plusMinutes(clockMinute(day, dayStart)).isAfter(t)) day = day.minusDays(1);
        return day;
    }

    /** A minute of a trade day as minutes from that day's midnight on the clock: a negative minute (a night
     * session) falls on the evening of the weekday before, Friday's for a Monday. */
    static int clockMinute(LocalDate day, int minuteOfDay) {
        if (minuteOfDay >= 0) return minuteOfDay;
        return minuteOfDay - 1440 * (int) (java.time.temporal.ChronoUnit.DAYS.between(plusWeekdays(day, -1), day) - 1);
    }

    /** A block as the symbol 999/its id: an equal-weight index of its members, 1000 at their first close, with
     * the members' summed volumes and amounts; its minutes are those of market 999 (the A-share sessions),
     * each member at its last price up to the minute. */
    private Sym blockSym(Block b) {
        Sym s = new Sym();
        s.market = 999;
        s.code = String.valueOf(b.id);
        s.name = b.name;
        s.py = "";
        s.kind = "block";
        s.dec = 2;
        s.lotsize = 1;
        Sym first = b.members.get(0);
        s.dataDays = first.dataDays;
        s.days = first.days;
        s.bars = new double[first.bars.length][6];
        s.allMinute = sessionMinutes(s.market);
        s.allP = new double[s.allMinute.length];
        s.allV = new double[s.allMinute.length];
        double w = 1000.0 / b.members.size();
        for (Sym x : b.members) {
            double base = x.bars[0][3];
            for (int i = 0; i < s.bars.length; i++) {
                for (int k = 0; k < 4; k++) s.bars[i][k] += x.bars[i][k] / base * w;
                s.bars[i][4] += x.bars[i][4];
                s.bars[i][5] += x.bars[i][5];
            }
            for (int i = 0, j = 0; i < s.allMinute.length; i++) {
                while (j + 1 < x.allMinute.length && x.allMinute[j + 1] <= s.allMinute[i]) j++;
                s.allP[i] += x.allP[j] / base * w;
                if (x.allMinute[j] == s.allMinute[i]) s.allV[i] += x.allV[j];
            }
        }
        for (int i = 0; i < s.allP.length; i++) s.allP[i] = round(s.allP[i], s.dec);
        return s;
    }

    /** Weekdays from a to b, negative when b lies before a. */
    static int weekdaysBetween(LocalDate a, LocalDate b) {
        int n = 0, step = b.isBefore(a) ? -1 : 1;
        for (LocalDate d = a; !d.equals(b); d = d.plusDays(step)) {
            if (d.plusDays(step).getDayOfWeek().getValue() < 6) n += step;
        }
        return n;
    }

    static LocalDate plusWeekdays(LocalDate d, int n) {
        int step = n < 0 ? -1 : 1;
        for (int k = 0; k != n; ) {
            d = d.plusDays(step);
            if (d.getDayOfWeek().getValue() < 6) k += step;
        }
        return d;
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(dir.resolve(name)),
                java.nio.charset.StandardCharsets.UTF_8));
    }

    int[][] sessionsOf(int market) {
        int[][] s = sessions.get(market);
        return s != null ? s : sessions.get(0);
    }

    /** Every minute of the market's sessions, each session from its open to its close. */
    int[] sessionMinutes(int market) {
        List<Integer> list = new ArrayList<>();
        for (int[] s : sessionsOf(market)) {
            for (int m = s[0]; m <= s[1]; m++) list.add(m);
        }
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    /** The clock's time in GMT, as the quote protocol gives it. */
    String serverTime() {
        return now.minusHours(TIMEZONE).format(TIME);
    }

    /** The clock's time, as the main API gives it. */
    String clockTime() {
        return now.format(TIME);
    }

    long serverEpoch() {
        return now.atZone(ZONE).toEpochSecond();
    }

    /** The app compares trade days as text of the form yyyy-M-d 0:0:0. */
    static String tradeDay(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth() + " 0:0:0";
    }

    LocalDateTime timeOf(int minuteOfDay) {
        return today.atStartOfDay().plusMinutes(minuteOfDay);
    }

    /** A minute of a trade day as the quote protocol gives it: its GMT time. */
    static String quoteTime(LocalDate day, int minuteOfDay) {
        return day.atStartOfDay().plusMinutes(quoteMinute(day, minuteOfDay)).format(TIME);
    }

    /** A minute of a trade day as the quote protocol gives it: GMT minutes from that day's midnight. */
    static int quoteMinute(LocalDate day, int minuteOfDay) {
        return gmt(clockMinute(day, minuteOfDay));
    }

    /** A minute of a trade day as the quote protocol gives it: minutes from the day's start in GMT. */
    static int gmt(int minuteOfDay) {
        return minuteOfDay - TIMEZONE * 60;
    }

    Sym sym(int market, String code) {
        return byKey.get(market + "/" + code);
    }

    Block block(int id) {
        for (Block b : blocks) {
            if (b.id == id) return b;
        }
        return null;
    }

    /** The symbols of a list id: a market (the A-share boards 1 SH A, 7 STAR, 1001 SZ A, 1004, 1008 ChiNext;
     * the indices on 0 and 1000), 999 all A shares, or a block (idtype 3). */
    List<Sym> members(int id, int idType) {
        if (idType == 3) {
            Block b = block(id);
            return b == null ? new ArrayList<>() : new ArrayList<>(b.members);
        }
        List<Sym> out = new ArrayList<>();
        for (Sym s : symbols) {
            if (id == 999 ? s.market < 2000 && s.isStock() : s.market == id) out.add(s);
        }
        return out;
    }

    /** The stocks of an exchange, named by its index market: Shanghai 0 (boards 1 to 7), Shenzhen 1000 (boards 1001 to 1008). */
    List<Sym> exchangeStocks(int indexMarket) {
        List<Sym> out = new ArrayList<>();
        for (Sym s : symbols) {
            if (s.isStock() && s.market < 2000 && s.market / 1000 == indexMarket / 1000) out.add(s);
        }
        return out;
    }

    // ---- quotes ----

    static double round(double x, int dec) {
        double f = Math.pow(10, dec);
        return Math.round(x * f) / f;
    }

    /** The Symbol object of the quote protocol. */
    JsonObject quote(Sym s) {
        double now = s.now(), last = s.lastClose(), vol = s.volume(), amount = s.amount();
        double tick = Math.pow(10, -s.dec);
        JsonObject q = obj("market", s.market, "code", s.code, "tradecode", s.code, "name", s.name,
                "shortname", s.name, "twname", s.name, "twsname", s.name, "enname", s.py, "ensname", s.py,
                "dec", s.dec, "symflag", 0, "time", serverTime(), "millisecond", 0,
                "now", now, "open", s.p[0], "high", s.high(), "low", s.low(), "close", now,
                "avg", vol > 0 ? round(amount / vol, s.dec + 1) : now, "lastclose", last,
                "lastsettle", last,  // the app measures a stock market's change from it (Symbol.getChange)
                "volume", vol, "amount", Math.round(amount), "curvolume", s.v[s.v.length - 1],
                "riserate", round(s.changePct(), 3), "lotsize", s.lotsize);
        double buy = 0, sell = 0;
        for (int i = 0; i < s.p.length; i++) {
            if (i > 0 && s.p[i] < s.p[i - 1]) sell += s.v[i]; else buy += s.v[i];
        }
        q.addProperty("buyvolume", buy);
        q.addProperty("sellvolume", sell);
        double avgVol = 0;
        int n = Math.min(5, s.bars.length);
        for (int i = s.bars.length - n; i < s.bars.length; i++) avgVol += s.bars[i][4] / n;
        if (avgVol > 0) q.addProperty("volumerate", round(vol / avgVol, 2));
        double lastMinVol = s.v[s.v.length - 1];
        for (int i = 0; i < 5; i++) {
            q.addProperty("buyprice" + i, round(now - tick * (i + 1), s.dec));
            q.addProperty("sellprice" + i, round(now + tick * (i + 1), s.dec));
            q.addProperty("buyvol" + i, Math.round(lastMinVol / (i + 2)));
            q.addProperty("sellvol" + i, Math.round(lastMinVol / (i + 3)));
        }
        if (s.isStock()) {
            if (s.shares > 0) q.addProperty("traderate", round(vol / s.shares * 100, 3));
            if (s.eps > 0) q.addProperty("pe", round(now / s.eps, 2));
            if (s.market < 2000) {
                double lim = s.code.startsWith("300") || s.code.startsWith("688") ? 0.2 : 0.1;
                q.addProperty("riselimit", round(last * (1 + lim), s.dec));
                q.addProperty("falllimit", round(last * (1 - lim), s.dec));
            }
        }
        if ("future".equals(s.kind)) {
            q.addProperty("settle", now);
            q.addProperty("hold", Math.round(vol * 0.8));
            q.addProperty("curhold", Math.round(vol * 0.8));
            q.addProperty("lasthold", Math.round(s.bars[s.bars.length - 1][4] * 0.8));
        }
        return q;
    }

    /** Change over the last five minutes, in percent. */
    static double riseSpeed(Sym s) {
        int i = Math.max(0, s.p.length - 6);
        return (s.now() - s.p[i]) / s.p[i] * 100;
    }

    /** A sort key by the lists' column ids: 1 price, 2 change %, 3 change, 4 amount, 5 volume, 6 turnover,
     * 7 PE, 8 amplitude, 9 market value, 10 volume ratio, 11 order ratio, 12 rise speed; 0 code (request 53's
     * type reaches it through QuoteHandlers.column). */
    double sortValue(Sym s, int field) {
        JsonObject q = quote(s);
        switch (field) {
            case 1: return s.now();
            case 3: return s.now() - s.lastClose();
            case 4: return s.amount();
            case 5: return s.volume();
            case 6: return q.has("traderate") ? q.get("traderate").getAsDouble() : 0;
            case 7: return q.has("pe") ? q.get("pe").getAsDouble() : 0;
            case 8: return (s.high() - s.low()) / s.lastClose() * 100;
            case 9: return s.now() * s.shares;
            case 10: return q.has("volumerate") ? q.get("volumerate").getAsDouble() : 0;
            case 11: {
                double b = 0, a = 0;
                for (int i = 0; i < 5; i++) {
                    b += q.get("buyvol" + i).getAsDouble();
                    a += q.get("sellvol" + i).getAsDouble();
                }
                return b + a == 0 ? 0 : (b - a) / (b + a) * 100;
            }
            case 12: return riseSpeed(s);
            default: return s.changePct();
        }
    }

    // ---- bars ----

    /** A bar row of the K-line table: time, open, high, low, close, volume, amount. */
    static final class Bar {
        String time;
        double o, h, l, c, v, a;

        Bar(String time, double o, double h, double l, double c, double v, double a) {
            this.time = time;
            this.o = o;
            this.h = h;
            this.l = l;
            this.c = c;
            this.v = v;
            this.a = a;
        }

        void add(Bar b) {
            h = Math.max(h, b.h);
            l = Math.min(l, b.l);
            c = b.c;
            v += b.v;
            a += b.a;
            time = b.time;
        }

        JsonArray row(int dec) {
            return StandInServer.row(time, round(o, dec), round(h, dec), round(l, dec), round(c, dec), v, Math.round(a));
        }
    }

    List<Bar> dailyBars(Sym s) {
        return dailyBars(s, s.day);
    }

    /** The past days' bars and the bar of the day after them, last, from the symbol's minutes. */
    private List<Bar> dailyBars(Sym s, LocalDate last) {
        List<Bar> out = new ArrayList<>();
        for (int i = 0; i < s.bars.length; i++) {
            double[] b = s.bars[i];
            out.add(new Bar(s.days[i] + " 00:00:00", b[0], b[1], b[2], b[3], b[4], b[5]));
        }
        out.add(new Bar(last + " 00:00:00", s.p[0], s.high(), s.low(), s.now(), s.volume(), s.amount()));
        return out;
    }

    /** Daily bars merged by ISO week (weekly) or by month; each keeps its last day's time. */
    private List<Bar> mergedBars(Sym s, boolean byMonth, LocalDate last) {
        List<Bar> out = new ArrayList<>();
        Object lastKey = null;
        for (Bar b : dailyBars(s, last)) {
            LocalDate d = LocalDate.parse(b.time.substring(0, 10));
            Object key = byMonth ? d.getYear() * 100 + d.getMonthValue()
                    : d.get(IsoFields.WEEK_BASED_YEAR) * 100 + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            Bar copy = new Bar(b.time, b.o, b.h, b.l, b.c, b.v, b.a);
            if (key.equals(lastKey)) out.get(out.size() - 1).add(copy); else out.add(copy);
            lastKey = key;
        }
        return out;
    }

    /** Bars of n minutes: each past day's from its minutes scaled to its daily bar (see scaledMinutes),
     * then those of the day after them, last. */
    private List<Bar> minuteBars(Sym s, int n, LocalDate last) {
        List<Bar> out = new ArrayList<>();
        for (int k = 0; k < s.bars.length; k++) {
            double[][] day = scaledMinutes(s, s.bars[k]);
            out.addAll(minuteBars(LocalDate.parse(s.days[k]), day[0], day[1], s.allMinute, n));
        }
        out.addAll(minuteBars(last, s.p, s.v, s.minute, n));
        return out;
    }

    /** One day's minutes merged into bars of n minutes counted from each session's open (the open
     * minute joins the first bar); a bar's time is its last minute. */
    private static List<Bar> minuteBars(LocalDate day, double[] p, double[] v, int[] minute, int n) {
        List<Bar> out = new ArrayList<>();
        int open = 0, lastChunk = -1;
        for (int i = 0; i < p.length; i++) {
            boolean newSession = i == 0 || minute[i] != minute[i - 1] + 1;
            if (newSession) {
                open = minute[i];
                lastChunk = -1;
            }
            int chunk = Math.max(0, minute[i] - open - 1) / n;
            double o = i == 0 ? p[0] : p[i - 1];
            Bar b = new Bar(quoteTime(day, minute[i]), o, Math.max(o, p[i]), Math.min(o, p[i]),
                    p[i], v[i], p[i] * v[i]);
            if (chunk != lastChunk) out.add(b); else out.get(out.size() - 1).add(b);
            lastChunk = chunk;
        }
        return out;
    }

    /** The stored day's minute prices and volumes scaled to a daily bar (open, high, low, close, volume): the
     * shape spans the bar's low to high, tilted so that it opens at the open and closes at the close, and the
     * volumes add up to the bar's volume. */
    double[][] scaledMinutes(Sym s, double[] bar) {
        int n = s.allP.length;
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE, vol = 0;
        for (int i = 0; i < n; i++) {
            lo = Math.min(lo, s.allP[i]);
            hi = Math.max(hi, s.allP[i]);
            vol += s.allV[i];
        }
        double[] p = new double[n], v = new double[n];
        for (int i = 0; i < n; i++) p[i] = bar[2] + (hi > lo ? (s.allP[i] - lo) / (hi - lo) : 0.5) * (bar[1] - bar[2]);
        double first = p[0], last = p[n - 1];
        for (int i = 0; i < n; i++) {
            double t = n > 1 ? (double) i / (n - 1) : 1;
            double x = p[i] + (1 - t) * (bar[0] - first) + t * (bar[3] - last);
            p[i] = round(Math.max(bar[2], Math.min(bar[1], x)), s.dec);
            v[i] = vol > 0 ? Math.round(s.allV[i] / vol * bar[4]) : 0;
        }
        return new double[][]{p, v};
    }

    /** klinetype: 1 = 1 min, 4 = 3, 2 = 5, 5 = 15, 6 = 30, 3 = 60, 8 = 90, 7 = 120 min, 10 day, 11 week, 20 month.
     * A history asked for before the data's first day (until, yyyy-MM-dd HH:mm:ss) is the data's days moved
     * back to end on that day (or the weekday before it), traded whole. */
    List<Bar> klines(Sym s, int klineType, String until) {
        LocalDate last = s.day;
        if (!until.isEmpty() && until.compareTo(s.days[0]) < 0) {
            last = LocalDate.parse(until.substring(0, 10));
            while (last.getDayOfWeek().getValue() > 5) last = last.minusDays(1);
            int shift = weekdaysBetween(s.day, last);
            Sym moved = s.copy();
            moved.days = new String[s.days.length];
            for (int i = 0; i < s.days.length; i++) moved.days[i] = plusWeekdays(LocalDate.parse(s.days[i]), shift).toString();
            moved.p = s.allP;
            moved.v = s.allV;
            moved.minute = s.allMinute;
            s = moved;
        }
        switch (klineType) {
            case 1: return minuteBars(s, 1, last);
            case 4: return minuteBars(s, 3, last);
            case 2: return minuteBars(s, 5, last);
            case 5: return minuteBars(s, 15, last);
            case 6: return minuteBars(s, 30, last);
            case 3: return minuteBars(s, 60, last);
            case 8: return minuteBars(s, 90, last);
            case 7: return minuteBars(s, 120, last);
            case 11: return mergedBars(s, false, last);
            case 20: return mergedBars(s, true, last);
            default: return dailyBars(s, last);
        }
    }

    // ---- money flow ----

    /** Buy and sell amounts and volumes by order size (0 extra large, 1 large, 2 medium, 3 small). */
    static final class Flow {
        final double[] buyAmount = new double[4], sellAmount = new double[4];
        final double[] buyVol = new double[4], sellVol = new double[4];
        int trades;

        double net(int k) {
            return buyAmount[k] - sellAmount[k];
        }

        double total() {
            double t = 0;
            for (int k = 0; k < 4; k++) t += buyAmount[k] + sellAmount[k];
            return t;
        }

        double allBuy() {
            return buyAmount[0] + buyAmount[1] + buyAmount[2] + buyAmount[3];
        }

        double allSell() {
            return sellAmount[0] + sellAmount[1] + sellAmount[2] + sellAmount[3];
        }
    }

    /** Each minute counts as one order: its size class comes from its amount against the day's mean
     * minute amount, its side from the price move (up or flat = buy). Minutes [0, end) are counted. */
    static Flow flow(Sym s, int end) {
        Flow f = new Flow();
        double mean = s.amount() / s.p.length;
        for (int i = 0; i < Math.min(end, s.p.length); i++) {
            double a = s.p[i] * s.v[i];
            int k = a >= 1.6 * mean ? 0 : a >= 1.1 * mean ? 1 : a >= 0.6 * mean ? 2 : 3;
            double prev = i == 0 ? s.lastClose() : s.p[i - 1];
            if (s.p[i] >= prev) {
                f.buyAmount[k] += a;
                f.buyVol[k] += s.v[i];
            } else {
                f.sellAmount[k] += a;
                f.sellVol[k] += s.v[i];
            }
            f.trades++;
        }
        return f;
    }

    long epochOf(int minuteOfDay) {
        return timeOf(minuteOfDay).atZone(ZONE).toEpochSecond();
    }

    /** The market information of request 50: sessions, call auction (GMT), the market's trade day and the
     * weekdays around it (five before, so that each day of the five-day chart finds the day before it, and two after). */
    JsonObject marketInfo(int market) {
        int[][] sess = sessionsOf(market);
        JsonArray oc = new JsonArray();
        for (int[] x : sess) oc.add(obj("open", gmt(x[0]), "close", gmt(x[1]), "opentime", gmt(x[0]), "closetime", gmt(x[1])));
        LocalDate day = tradeDayAt(now, dayStart(market));
        JsonArray days = new JsonArray();
        for (int k = -5; k <= 2; k++) days.add(tradeDay(plusWeekdays(day, k)));
        return obj("market", market, "bigmarket", market / 1000 * 1000, "type", 0,
                "marketname", marketNames.getOrDefault(market, String.valueOf(market)), "symboltype", 0,
                "opentime", gmt(sess[0][0]) * 60, "showvolumeunit", market < 2000 ? 100 : 1, "calctype", 0,
                "timezone", TIMEZONE, "tradeday", tradeDay(day), "tradetime", days, "openclosetime", oc,
                "callauction", obj("begin", gmt(sess[0][0]) * 60 - 900, "end", gmt(sess[0][0]) * 60 - 300));
    }

    static JsonArray header(String... names) {
        return row((Object[]) names);
    }
}
